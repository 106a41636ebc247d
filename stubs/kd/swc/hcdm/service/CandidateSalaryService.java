package kd.swc.hcdm.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.store.Store;

/**
 * Stand-in for the candidate salary service of swc hcdm (ICandidateSalaryService): a candidate's fixed
 * salary is kept as {@code hcdm_candidatesalary} rows, one an item (offercode, recruitid, salarystditem,
 * currencyent, frequency, issend, remark, currency: the amount AES-encrypted with the salary key); an
 * offer is a {@code tso_offerbase} row (number). Reading an offer's salary needs a grant on
 * hcdm / hcdm_candidatesalary.
 */
public class CandidateSalaryService {

    public static final String SALARY_KEY = "<SALARY_AES_KEY>";

    private static final String ENTITY = "hcdm_candidatesalary";

    public Map<String, Object> addCandidateSalary(List<Map<String, Object>> salaries) {
        salaries.forEach(this::save);
        return result(true, null);
    }

    public Map<String, Object> saveCandidateSalary(Map<String, Object> salary) {
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(true);
        operationResult.setSuccessPkIds(save(salary));
        Map<String, Object> result = result(true, null);
        result.put("operation_result", operationResult);
        return result;
    }

    public Map<String, Object> queryCandidateSalaryByOfferId(Long offerId, List<Long> salaryIdList) {
        DynamicObject offer = Store.get("tso_offerbase", offerId);
        if (offer == null) {
            return result(false, "offer " + offerId + " does not exist.");
        }
        QFilter filter = new QFilter("offercode", "=", offer.getString("number"));
        if (salaryIdList != null && !salaryIdList.isEmpty()) {
            filter.and("salarystditem", "in", salaryIdList);
        }
        List<Map<String, Object>> amounts = new ArrayList<>();
        Store.query(ENTITY, filter).forEach(row -> {
            Map<String, Object> amount = new HashMap<>(2);
            amount.put("salarystditemoffid", row.getLong("salarystditem"));
            amount.put("currency", row.getString("currency"));
            amounts.add(amount);
        });
        Map<String, Object> result = result(true, null);
        result.put("data", amounts);
        return result;
    }

    public Map<String, Object> checkPermissionOfCandidateSalaryByOfferId(Long offerId) {
        boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "hcdm", ENTITY, null);
        return result(hasPerm, hasPerm ? null : "no permission on the candidate salary of offer " + offerId);
    }

    private List<Object> save(Map<String, Object> salary) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> entry : (List<Map<String, Object>>) salary.get("entryEntity")) {
            DynamicObject row = new DynamicObject(ENTITY);
            row.set("offercode", salary.get("offerCode"));
            row.set("recruitid", salary.get("recruitId"));
            row.set("salarystditem", entry.get("salarystditemId"));
            row.set("currencyent", entry.get("currencyentId"));
            row.set("frequency", entry.get("frequencyId"));
            row.set("issend", entry.get("isSend"));
            row.set("remark", entry.get("remark"));
            row.set("currency", EncrypterFactory.getAesEncrypter().encrypt(String.valueOf(entry.get("confirmedamount")), SALARY_KEY, 128));
            ids.add(Store.save(row).getPkValue());
        }
        return ids;
    }

    private static Map<String, Object> result(boolean success, String message) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", success);
        result.put("message", message);
        return result;
    }
}
