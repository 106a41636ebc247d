package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleTaskInfo;

/**
 * Stand-in for tsrbd's recycling mailbox settings: the mailboxes are {@code tsrbd_cfgmail} rows (id,
 * masterid, account); a mailbox whose mails could not be fetched (task status "-3") is marked iserror.
 */
public class EmailInfoServiceHelper {

    public static final String MAIL_INFO = "tsrbd_cfgmail";

    private EmailInfoServiceHelper() {
    }

    public static DynamicObject[] getEmailInfo() {
        return Store.query(MAIL_INFO).toArray(new DynamicObject[0]);
    }

    public static void resolveErrorMailInfo(List<RecycleTaskInfo> taskInfos) {
        for (RecycleTaskInfo taskInfo : taskInfos) {
            DynamicObject mailInfo = Store.get(MAIL_INFO, taskInfo.getMainInfoId());
            mailInfo.set("iserror", "-3".equals(taskInfo.getTaskStatus()));
            Store.save(mailInfo);
        }
    }
}
