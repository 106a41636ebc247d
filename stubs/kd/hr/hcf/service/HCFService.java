package kd.hr.hcf.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for the HR candidate service (hrmp hcf IHCFService): candidates are hcf_candidate rows (appfileid,
 * number, name, apply); saving a candidate of an appfile creates or updates its row and keeps the synced
 * data lists as the count of rows per list ("datacount").
 */
public class HCFService {

    public static final String CANDIDATE = "hcf_candidate";

    public void saveOrUpdateCandidate(Map<String, Object> candidateSyncMap) {
        Object appFileId = candidateSyncMap.get("appFileId");
        List<DynamicObject> candidates = Store.query(CANDIDATE, new QFilter("appfileid", "=", appFileId));
        DynamicObject candidate = candidates.isEmpty() ? new DynamicObject(CANDIDATE) : candidates.get(0);
        candidate.set("appfileid", appFileId);
        candidate.set("apply", candidateSyncMap.get("apply"));
        candidate.set("number", candidateSyncMap.get("number"));
        candidate.set("name", candidateSyncMap.get("name"));
        candidate.set("billno", candidateSyncMap.get("billNo"));
        @SuppressWarnings("unchecked")
        List<DynamicObjectCollection> dynCollList = (List<DynamicObjectCollection>) candidateSyncMap.get("dynCollList");
        candidate.set("datacount", dynCollList.stream().mapToInt(List::size).sum());
        Store.save(candidate);
    }

    public DynamicObject getCandidateByNumberAppFileId(String number, Long appFileId) {
        List<DynamicObject> candidates = Store.query(CANDIDATE, new QFilter("appfileid", "=", appFileId));
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    public DynamicObject[] getCandidateByCandidateIds(List<Long> candidateIds) {
        return Store.query(CANDIDATE, new QFilter("id", "in", candidateIds)).toArray(new DynamicObject[0]);
    }
}
