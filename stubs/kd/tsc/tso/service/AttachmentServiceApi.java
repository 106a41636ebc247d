package kd.tsc.tso.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for the offer app's attachment service (tso attachmentServiceApi): the attachments of the offers
 * (tso_offerbase rows of the appfile) are bos_attachment rows of form tso_offerbase (name, description).
 */
public class AttachmentServiceApi {

    public List<Map<String, Object>> getOfferAttachmentList(Long appFileId, int limit) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject offer : Store.query("tso_offerbase", new QFilter("appfile", "=", appFileId))) {
            for (DynamicObject row : Store.query("bos_attachment", new QFilter("formid", "=", "tso_offerbase"),
                    new QFilter("pkid", "=", String.valueOf(offer.getPkValue())))) {
                if (result.size() < limit) {
                    Map<String, Object> attachment = new HashMap<>();
                    attachment.put("name", row.getString("name"));
                    attachment.put("description", row.getString("description"));
                    result.add(attachment);
                }
            }
        }
        return result;
    }
}
