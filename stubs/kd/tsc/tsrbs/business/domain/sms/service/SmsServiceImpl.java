package kd.tsc.tsrbs.business.domain.sms.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;
import kd.tsc.tsrbs.business.domain.sms.entity.SmsModel;

/**
 * Stand-in for tsrbs' SMS service: a sent SMS is kept as a {@code msg_sms} row (the SMS outbox): phone,
 * title, content, optuserid, sendtime.
 */
public class SmsServiceImpl {

    public static final String OUTBOX = "msg_sms";

    public enum Singleton {
        INSTANCE;

        private final SmsServiceImpl instance = new SmsServiceImpl();

        public SmsServiceImpl getInstance() {
            return instance;
        }
    }

    public void sendSms(SmsModel smsModel) {
        DynamicObject row = new DynamicObject(OUTBOX);
        row.set("phone", smsModel.getPhone());
        row.set("title", smsModel.getTitle());
        row.set("content", smsModel.getContent());
        row.set("optuserid", smsModel.getOptUserId());
        row.set("sendtime", new Date());
        Store.save(row);
    }
}
