package kd.bos.permission.api;

import java.util.List;

/**
 * Stand-in for the platform's permitted-orgs result: whether the user holds the permission in all orgs,
 * and the orgs it holds it in (all orgs of the store when it holds it everywhere).
 */
public class HasPermOrgResult {

    private final boolean allOrgPerm;
    private final List<Long> hasPermOrgs;

    public HasPermOrgResult(boolean allOrgPerm, List<Long> hasPermOrgs) {
        this.allOrgPerm = allOrgPerm;
        this.hasPermOrgs = hasPermOrgs;
    }

    public boolean hasAllOrgPerm() {
        return allOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
