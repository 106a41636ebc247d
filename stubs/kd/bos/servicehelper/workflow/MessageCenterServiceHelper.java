package kd.bos.servicehelper.workflow;

import java.util.Date;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.store.Store;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Stand-in for the platform's message center: a sent message is kept as a {@code msg_message} row (the
 * outbox): type, notifytype ("email" for mails), title, content, tag (the plain text or the locale value),
 * userids (",id1,id2,"), senderid, sendername, params (JSON, e.g. {"email": [...]} for mails), entitynumber,
 * bizdataid, contenturl, toall, sendtime. Returns the message id.
 */
public class MessageCenterServiceHelper {

    public static final String OUTBOX = "msg_message";

    private MessageCenterServiceHelper() {
    }

    public static Long sendMessage(MessageInfo message) {
        DynamicObject row = new DynamicObject(OUTBOX);
        row.set("type", message.getType());
        row.set("notifytype", message.getNotifyType());
        row.set("title", text(message.getTitle(), message.getMessageTitle()));
        row.set("content", text(message.getContent(), message.getMessageContent()));
        row.set("tag", text(message.getTag(), message.getMessageTag()));
        row.set("userids", message.getUserIds() == null ? null
                : "," + message.getUserIds().stream().map(String::valueOf).collect(Collectors.joining(",")) + ",");
        row.set("senderid", message.getSenderId());
        row.set("sendername", message.getSenderName());
        row.set("params", message.getParams() == null ? null : JSON.toJSONString(message.getParams()));
        row.set("entitynumber", message.getEntityNumber());
        row.set("bizdataid", message.getBizDataId());
        row.set("contenturl", message.getContentUrl());
        row.set("toall", message.isToAll());
        row.set("sendtime", new Date());
        return (Long) Store.save(row).getPkValue();
    }

    private static String text(String text, ILocaleString localeText) {
        return text != null || localeText == null ? text : localeText.getLocaleValue();
    }
}
