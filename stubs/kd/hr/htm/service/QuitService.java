package kd.hr.htm.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

/**
 * Stand-in for the HR quit service (htm): a quit bill is a {@code htm_quitbill} row (contractenddate,
 * quitreason: the quit reason id).
 */
public class QuitService {

    public Map<String, Object> getQuitBill(Long billId) {
        DynamicObject bill = Store.get("htm_quitbill", billId);
        if (bill == null) {
            return null;
        }
        Map<String, Object> quitBill = new HashMap<>(2);
        quitBill.put("contractenddate", bill.getDate("contractenddate"));
        quitBill.put("quitreason", bill.getLong("quitreason"));
        return quitBill;
    }
}
