package kd.bos.servicehelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.bos.util.FileNameUtils;

/**
 * Stand-in for the platform's attachment service: the attachments of a bill's attachment panel are
 * {@code bos_attachment} rows (formid, pkid (the bill id as text), panelkey, uid, name, size, type,
 * status, url (the file's {@code file:} URL), relativeurl (its path on the file service), creator,
 * createdate); the files are kept by the attachment file service.
 */
public class AttachmentServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(AttachmentServiceHelper.class);

    public static final String ATTACHMENT = "bos_attachment";

    private AttachmentServiceHelper() {
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String panelKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : Store.query(ATTACHMENT, new QFilter("formid", "=", formId),
                new QFilter("pkid", "=", String.valueOf(pkId)), new QFilter("panelkey", "=", panelKey))) {
            Map<String, Object> attachment = new HashMap<>();
            attachment.put("attPkId", row.getPkValue());
            attachment.put("uid", row.getString("uid"));
            attachment.put("name", row.getString("name"));
            attachment.put("size", row.get("size"));
            attachment.put("type", row.getString("type"));
            attachment.put("status", row.getString("status"));
            attachment.put("url", row.getString("url"));
            attachment.put("relativeUrl", row.getString("relativeurl"));
            attachment.put("creator", row.get("creator"));
            attachment.put("createdate", row.getDate("createdate") == null ? null : row.getDate("createdate").getTime());
            attachments.add(attachment);
        }
        return attachments;
    }

    public static void remove(String formId, Object pkId, String uid) {
        for (DynamicObject row : Store.query(ATTACHMENT, new QFilter("formid", "=", formId),
                new QFilter("pkid", "=", String.valueOf(pkId)), new QFilter("uid", "=", uid))) {
            Store.delete(ATTACHMENT, row.getPkValue());
        }
    }

    public static void remove(String formId, Object pkId) {
        for (DynamicObject row : Store.query(ATTACHMENT, new QFilter("formid", "=", formId),
                new QFilter("pkid", "=", String.valueOf(pkId)))) {
            Store.delete(ATTACHMENT, row.getPkValue());
        }
    }

    /**
     * 保存临时附件：把每个附件的文件（url）存入附件文件服务，并记入单据的附件面板；读不到的文件不保存
     *
     * @param attachments 附件面板标识 -> 附件信息（uid、name、size、type、url...）列表
     * @return 保存的附件
     */
    @SuppressWarnings("unchecked")
    public static DynamicObjectCollection saveTempAttachments(String formId, Object pkId, String appId, Map<String, Object> attachments) {
        DynamicObjectCollection saved = new DynamicObjectCollection();
        for (Map.Entry<String, Object> panel : attachments.entrySet()) {
            for (Map<String, Object> info : (List<Map<String, Object>>) panel.getValue()) {
                String uid = String.valueOf(info.get("uid"));
                String name = String.valueOf(info.get("name"));
                String path;
                try (InputStream in = new URL(String.valueOf(info.get("url"))).openStream()) {
                    RequestContext context = RequestContext.get();
                    path = FileServiceFactory.getAttachmentFileService().upload(new FileItem(name,
                            FileNameUtils.getAttachmentFileName(context.getTenantId(), context.getAccountId(), uid, name), in));
                } catch (IOException e) {
                    LOGGER.error("attachment {} cannot be read", info.get("url"), e);
                    continue;
                }
                DynamicObject row = new DynamicObject(ATTACHMENT);
                row.set("formid", formId);
                row.set("pkid", String.valueOf(pkId));
                row.set("panelkey", panel.getKey());
                row.set("uid", uid);
                row.set("name", name);
                row.set("size", info.get("size"));
                row.set("type", info.get("type"));
                row.set("status", info.get("status"));
                row.set("relativeurl", path);
                row.set("url", new File(FileServiceFactory.getRoot(), path).toURI().toString());
                row.set("creator", info.get("creator"));
                row.set("createdate", new Date());
                saved.add(Store.save(row));
            }
        }
        return saved;
    }
}
