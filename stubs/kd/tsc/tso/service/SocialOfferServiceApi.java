package kd.tsc.tso.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.store.Store;

/**
 * Stand-in for the offer app's social-recruitment offer service (tso socialOfferServiceApi): each requested
 * offer becomes a tso_offerbase row of the appfile in status "to be issued", not yet applied for (auditstatus A),
 * created now by the current user; the answer is the JSON list of {appFileId, offerId, offerStatus}.
 */
public class SocialOfferServiceApi {

    /** 待发放 */
    public static final long OFFER_STATUS_TOBEISSUED = 1010L;

    @SuppressWarnings("unchecked")
    public String createOfferBatch(String offerCreateReqJson) {
        List<Map<String, Object>> requests = SerializationUtils.fromJsonString(offerCreateReqJson, ArrayList.class);
        List<Map<String, Object>> results = new ArrayList<>(requests.size());
        for (Map<String, Object> request : requests) {
            DynamicObject offer = new DynamicObject("tso_offerbase");
            offer.set("appfile", Long.valueOf(request.get("appFileId").toString()));
            offer.set("busunit", request.get("busunitId"));
            offer.set("name", request.get("userName"));
            offer.set("phone", request.get("phone"));
            offer.set("email", request.get("email"));
            offer.set("offerstatus", OFFER_STATUS_TOBEISSUED);
            offer.set("isinvalid", false);
            offer.set("auditstatus", "A");
            offer.set("creator", RequestContext.get().getCurrUserId());
            offer.set("createtime", new Date());
            Store.save(offer);
            Map<String, Object> result = new HashMap<>(4);
            result.put("appFileId", request.get("appFileId"));
            result.put("offerId", offer.getPkValue());
            result.put("offerStatus", OFFER_STATUS_TOBEISSUED);
            results.add(result);
        }
        return SerializationUtils.toJsonString(results);
    }
}
