package kd.tsc.tsrbs.business.domain.util;

import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

/**
 * Stand-in for tsrbs' message publishing to other apps (the platform's message publication, "msgpub"):
 * a published action is kept as a {@code tsrbs_msgpublish} row (the outbox): msgpubno, bizid, title,
 * actionid, content (JSON), publishtime.
 */
public class MsgCenterUtils {

    public static final String OUTBOX = "tsrbs_msgpublish";

    private MsgCenterUtils() {
    }

    public static void publishAction(String msgPubNo, long bizId, String title, Long actionId, Map<String, Object> content) {
        DynamicObject row = new DynamicObject(OUTBOX);
        row.set("msgpubno", msgPubNo);
        row.set("bizid", bizId);
        row.set("title", title);
        row.set("actionid", actionId);
        row.set("content", JSON.toJSONString(content));
        row.set("publishtime", new Date());
        Store.save(row);
    }
}
