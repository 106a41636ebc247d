package kd.hr.hcf.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.store.Store;

/**
 * Stand-in for the HR candidate service (hrmp hcf IHCFService): candidates are hcf_candidate rows (appfileid,
 * number, name, apply); saving a candidate of an appfile creates or updates its row and keeps the synced
 * data lists as the count of rows per list ("datacount"); a new candidate gets its current base info row.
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
        if (candidates.isEmpty()) {
            DynamicObject baseInfo = new DynamicObject("hcf_canbaseinfo");
            baseInfo.set("candidate", candidate.getPkValue());
            baseInfo.set("iscurrentversion", Boolean.TRUE);
            Store.save(baseInfo);
        }
    }

    public DynamicObject getCandidateByNumberAppFileId(String number, Long appFileId) {
        List<DynamicObject> candidates = Store.query(CANDIDATE, new QFilter("appfileid", "=", appFileId));
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    /** The current base info row of a candidate (hcf_canbaseinfo: candidate, iscurrentversion). */
    public DynamicObject getCurrentCanBaseInfoByCandidateId(Long candidateId) {
        List<DynamicObject> rows = Store.query("hcf_canbaseinfo", new QFilter("candidate", "=", candidateId),
                new QFilter("iscurrentversion", "=", Boolean.TRUE));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a resume attachment (its custom file name) to the attachment panel of a candidate's base info. */
    public void uploadAttachment(Long baseInfoId, DynamicObject attachment) {
        DynamicObject row = new DynamicObject(AttachmentServiceHelper.ATTACHMENT);
        row.set("formid", "hcf_canbaseinfo");
        row.set("pkid", String.valueOf(baseInfoId));
        row.set("panelkey", "attachmentpanel");
        row.set("uid", String.valueOf(Store.newId()));
        row.set("name", attachment.getString("customfilename"));
        row.set("url", attachment.getString("url"));
        Store.save(row);
    }

    public DynamicObject[] getCandidateByCandidateIds(List<Long> candidateIds) {
        return Store.query(CANDIDATE, new QFilter("id", "in", candidateIds)).toArray(new DynamicObject[0]);
    }
}
