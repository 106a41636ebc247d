package kd.tsc.tso.business.domain.hire;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for the offer app's hire-approval service ("tso", "hireApprovalServiceApi"): the approval status
 * ({@code approvalstatus}) of the latest {@code tso_hireapproval} bill of each appfile.
 */
public class HireApprovalServiceApiImpl {

    public Map<Long, String> getHireApprovalState(List<Long> appFileIds) {
        Map<Long, String> states = new HashMap<>(appFileIds.size());
        Map<Long, DynamicObject> latest = new HashMap<>(appFileIds.size());
        for (DynamicObject bill : Store.query("tso_hireapproval", new QFilter("appfile", "in", appFileIds))) {
            long appFileId = bill.getLong("appfile");
            DynamicObject last = latest.get(appFileId);
            if (last == null || !bill.getDate("createtime").before(last.getDate("createtime"))) {
                latest.put(appFileId, bill);
                states.put(appFileId, bill.getString("approvalstatus"));
            }
        }
        return states;
    }
}
