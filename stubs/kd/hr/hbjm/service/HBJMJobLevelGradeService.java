package kd.hr.hbjm.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

/**
 * Stand-in for the job management's level/grade service (hbjm "IHBJMJobLevelGradeService"): the job levels
 * ({@code hbjm_joblevelhr}, order by joblevelseq) and grades ({@code hbjm_jobgradehr}, by jobgradeseq) between a
 * job's ({@code hbjm_jobhr}) lowest and highest ones.
 */
public class HBJMJobLevelGradeService {

    public Map<String, Object> getJobLevelGradeRangeInfo(List<Long> jobIds) {
        Map<String, Object> data = new HashMap<>(jobIds.size());
        for (Long jobId : jobIds) {
            DynamicObject job = Store.get("hbjm_jobhr", jobId);
            if (job == null) {
                continue;
            }
            Map<String, Object> range = new HashMap<>(2);
            range.put("joblevel", between("hbjm_joblevelhr", "joblevelseq", job.getLong("lowjoblevel"), job.getLong("highjoblevel")));
            range.put("jobgrade", between("hbjm_jobgradehr", "jobgradeseq", job.getLong("lowjobgrade"), job.getLong("highjobgrade")));
            data.put(String.valueOf(jobId), range);
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("code", 200);
        result.put("data", data);
        return result;
    }

    private List<DynamicObject> between(String entity, String seqField, long lowId, long highId) {
        DynamicObject low = Store.get(entity, lowId);
        DynamicObject high = Store.get(entity, highId);
        if (low == null || high == null) {
            return new ArrayList<>(0);
        }
        long from = Math.min(low.getLong(seqField), high.getLong(seqField));
        long to = Math.max(low.getLong(seqField), high.getLong(seqField));
        return Store.query(entity).stream()
                .filter(row -> row.getLong(seqField) >= from && row.getLong(seqField) <= to)
                .collect(Collectors.toList());
    }
}
