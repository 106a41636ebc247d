package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;

/**
 * Stand-in for the platform's operation service helper: runs the operation through OperationServiceImpl.
 */
public class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
        return new OperationServiceImpl().localInvokeOperation(operationKey, entityNumber, pks, option);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return new OperationServiceImpl().localInvokeOperation(operationKey, dataEntities, option);
    }
}
