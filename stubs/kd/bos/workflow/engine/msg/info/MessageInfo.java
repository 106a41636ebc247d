package kd.bos.workflow.engine.msg.info;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * Stand-in for the platform's message center message: what MessageCenterServiceHelper.sendMessage sends.
 */
public class MessageInfo {

    private String type;
    private String title;
    private String content;
    private String tag;
    private ILocaleString messageTitle;
    private ILocaleString messageContent;
    private ILocaleString messageTag;
    private List<Long> userIds;
    private Long senderId;
    private String senderName;
    private String notifyType;
    private Map<String, Object> params;
    private String entityNumber;
    private Long bizDataId;
    private String contentUrl;
    private boolean toAll;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ILocaleString getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(ILocaleString messageTitle) {
        this.messageTitle = messageTitle;
    }

    public ILocaleString getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(ILocaleString messageContent) {
        this.messageContent = messageContent;
    }

    public ILocaleString getMessageTag() {
        return messageTag;
    }

    public void setMessageTag(ILocaleString messageTag) {
        this.messageTag = messageTag;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getBizDataId() {
        return bizDataId;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public boolean isToAll() {
        return toAll;
    }

    public void setToAll(boolean toAll) {
        this.toAll = toAll;
    }
}
