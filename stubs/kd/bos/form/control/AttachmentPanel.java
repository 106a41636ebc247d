package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the platform's attachment panel: keeps the attachments bound to it. */
public class AttachmentPanel extends Control {

    private List<Map<String, Object>> attachments = new ArrayList<>();

    public AttachmentPanel(String key) {
        super(key);
    }

    public void bindData(List<Map<String, Object>> attachments) {
        this.attachments = attachments;
    }

    public List<Map<String, Object>> getAttachments() {
        return attachments;
    }
}
