/*
 * Holds the outcome of a hire check: ids of application files that passed, ids that failed, and a
 * list of reason texts per failed id. Each starts as an empty mutable collection, and the getters
 * return those same objects, so callers fill them in place.
 */
package kd.tsc.tspr.common.hire;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 录用校验结果:成功的应聘档案,失败的应聘档案及失败原因
 */
public class HireVerifyResult {

    private Set<Long> successAppFileId = Sets.newHashSet();

    private Set<Long> failAppFileId = Sets.newHashSet();

    /**
     * Keyed by application file id with a list per key, so one file can carry several reasons;
     * nothing here keeps its keys matched with failAppFileId.
     */
    private Map<Long, List<String>> failReason = Maps.newHashMap();

    public Set<Long> getSuccessAppFileId() {
        return successAppFileId;
    }

    public void setSuccessAppFileId(Set<Long> successAppFileId) {
        this.successAppFileId = successAppFileId;
    }

    public Set<Long> getFailAppFileId() {
        return failAppFileId;
    }

    public void setFailAppFileId(Set<Long> failAppFileId) {
        this.failAppFileId = failAppFileId;
    }

    public Map<Long, List<String>> getFailReason() {
        return failReason;
    }

    public void setFailReason(Map<Long, List<String>> failReason) {
        this.failReason = failReason;
    }
}
