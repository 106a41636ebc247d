package kd.tsc.tso.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for the offer app's base offer service (tso offerBaseServiceApi): an appfile's offer is invalid when
 * it has no tso_offerbase row that is still valid. The job of the valid offers of appfiles (their ids as text) is
 * read by appfile id: joblevel, jobgrade and jobscm ids.
 */
public class OfferBaseServiceApi {

    public Boolean isInvalid(Long appFileId) {
        return !hasOfferData(appFileId);
    }

    public Boolean hasOfferData(Long appFileId) {
        return !Store.query("tso_offerbase", new QFilter("appfile", "=", appFileId), new QFilter("isinvalid", "=", false)).isEmpty();
    }

    public Map<Long, Map<String, Object>> getOfferJobInfoBatch(List<String> appFileIds) {
        Map<Long, Map<String, Object>> result = new HashMap<>(appFileIds.size());
        for (DynamicObject offer : Store.query("tso_offerbase", new QFilter("appfile", "in", appFileIds.stream().map(Long::valueOf).collect(Collectors.toList())), new QFilter("isinvalid", "=", false))) {
            Map<String, Object> job = new HashMap<>(4);
            job.put("joblevel", offer.getLong("joblevel_id"));
            job.put("jobgrade", offer.getLong("jobgrade_id"));
            job.put("jobscm", offer.getLong("jobscm_id"));
            result.put(offer.getLong("appfile_id"), job);
        }
        return result;
    }
}
