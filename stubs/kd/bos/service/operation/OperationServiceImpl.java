package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.store.Store;
import kd.tsc.tspr.opplugin.appfile.AppFileValidator;

/**
 * Stand-in for the platform's operation service: runs an operation on bills of the store. "save" saves,
 * "submit" / "saveandcommit" save with billstatus B and start the bill's workflow when an enabled process
 * definition for the entity is on the store, "unsubmit" / "unaudit" set billstatus A (unsubmit abandons
 * the workflow), "audit" sets C, "delete" deletes. The module's operation plug-ins and validators are not
 * part of this project, so none run, but for the stand-in of the appfile validator on "validateappfile" of
 * tspr_appfile: a bill it refuses is left out of the success ids, its error is in the validation result. Any
 * other operation succeeds on the given bills without change.
 */
public class OperationServiceImpl {

    private static final Log LOGGER = LogFactory.getLog(OperationServiceImpl.class);

    public OperationResult localInvokeOperation(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
        List<DynamicObject> bills = new ArrayList<>(pks.length);
        for (Object pk : pks) {
            DynamicObject bill = Store.get(entityNumber, pk);
            if (bill != null) {
                bills.add(bill);
            }
        }
        return invoke(operationKey, entityNumber, bills, option);
    }

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        String entityNumber = dataEntities.length == 0 ? null : dataEntities[0].getDataEntityType().getName();
        return invoke(operationKey, entityNumber, Arrays.asList(dataEntities), option);
    }

    private OperationResult invoke(String operationKey, String entityNumber, List<DynamicObject> bills, OperateOption option) {
        LOGGER.info("operation {} on {} bills of {}", operationKey, bills.size(), entityNumber);
        OperationResult result = new OperationResult();
        Set<Object> refusedPkIds = new HashSet<>();
        if ("validateappfile".equals(operationKey) && "tspr_appfile".equals(entityNumber)) {
            AbstractValidator validator = new AppFileValidator();
            validator.setOperationName(operationKey);
            validator.setOption(option);
            validator.setDataEntities(bills.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
            validator.validate();
            validator.getValidateResult().getAllErrorInfo().forEach(errorInfo -> refusedPkIds.add(errorInfo.getPkValue()));
            if (!refusedPkIds.isEmpty()) {
                result.getValidateResult().addValidateError(validator.getValidateResult());
            }
        }
        List<Object> successPkIds = new ArrayList<>(bills.size());
        Map<Object, String> billNos = new HashMap<>(bills.size());
        for (DynamicObject bill : bills) {
            if (refusedPkIds.contains(bill.getPkValue())) {
                continue;
            }
            switch (operationKey) {
                case "save":
                    Store.save(bill);
                    break;
                case "submit":
                case "saveandcommit":
                    bill.set("billstatus", "B");
                    Store.save(bill);
                    WorkflowServiceHelper.startByProcessDefinition(entityNumber, bill.getPkValue(), bill.getString("billno"));
                    break;
                case "unsubmit":
                    bill.set("billstatus", "A");
                    Store.save(bill);
                    WorkflowServiceHelper.abandonByBusienssKey(String.valueOf(bill.getPkValue()));
                    break;
                case "audit":
                    bill.set("billstatus", "C");
                    Store.save(bill);
                    break;
                case "unaudit":
                    bill.set("billstatus", "A");
                    Store.save(bill);
                    break;
                case "delete":
                    Store.delete(entityNumber, bill.getPkValue());
                    break;
                default:
                    break;
            }
            successPkIds.add(bill.getPkValue());
            billNos.put(bill.getPkValue(), bill.getString("billno"));
        }
        result.setSuccess(refusedPkIds.isEmpty());
        result.setSuccessPkIds(successPkIds);
        result.setBillNos(billNos);
        result.setBillCount(bills.size());
        return result;
    }
}
