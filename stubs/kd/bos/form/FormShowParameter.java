package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.OperationStatus;

/**
 * Stand-in for the platform's form show parameter: which form to open, how, with which custom parameters.
 * A page id is made on first read when none was set, as the platform does.
 */
public class FormShowParameter {

    private String formId;
    private String caption;
    private String pageId;
    private String rootPageId;
    private boolean showTitle = true;
    private boolean sendToClient;
    private OperationStatus status = OperationStatus.ADDNEW;
    private CloseCallBack closeCallBack;
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new HashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPageId() {
        if (pageId == null) {
            pageId = UUID.randomUUID().toString().replace("-", "");
        }
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isSendToClient() {
        return sendToClient;
    }

    public void setSendToClient(boolean sendToClient) {
        this.sendToClient = sendToClient;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
