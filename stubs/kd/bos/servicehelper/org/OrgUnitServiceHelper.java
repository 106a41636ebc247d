package kd.bos.servicehelper.org;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.store.Store;

/**
 * Stand-in for the platform's org service helper: the orgs are the {@code bos_org} rows of the store
 * (one org structure here, whatever the view).
 */
public class OrgUnitServiceHelper {

    private OrgUnitServiceHelper() {
    }

    public static List<Long> getAllOrg(String viewType) {
        return Store.query("bos_org").stream().map(org -> (Long) org.getPkValue()).collect(Collectors.toList());
    }
}
