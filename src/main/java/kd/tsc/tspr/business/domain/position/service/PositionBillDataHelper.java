/*
 * Creates, submits, loads and updates position bill records whose entity is named by the caller's
 * bill form number, and checks whether the current user may submit one. submitBill builds new
 * bills with generated numbers and submits them in one batch. submitBillByUpdate reloads existing
 * bills by number, resets their status fields, links each to its snapshot and resubmits them. The
 * remaining methods are single-query loaders, a positional bulk updater, and a permission check.
 */
package kd.tsc.tspr.business.domain.position.service;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 职位发布单的数据服务类
 */
public class PositionBillDataHelper {

    /**
     * 生成并提交职位申请单
     */
    public static List<Object> submitBill(String billPageNumber, List<Long> positionSnapIdList, List<Long> positionIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billPageNumber);
        // Index into positionIds that advances with each snapshot, so both lists must be in
        // matching order and positionIds at least as long; snapshots [s1, s2] with positions [p1,
        // p2] give bills (s1, p1) and (s2, p2).
        int tag = 0;
        Long userId = TSCRequestContext.getUserId();
        Date dataNow = new Date();

        // 构建单据动态对象列表
        List<DynamicObject> billDys = Lists.newArrayListWithCapacity(positionSnapIdList.size());
        List<Object> numberList = Lists.newArrayListWithCapacity(positionSnapIdList.size());
        for (Long positionSnapId : positionSnapIdList) {
            DynamicObject billDyn = serviceHelper.generateEmptyDynamicObject();
            // The number is read from the code rule before the bill is saved, and is returned in
            // input order.
            String number = CodeRuleServiceHelper.readNumber(billPageNumber, billDyn, null);
            numberList.add(number);

            billDyn.set("billno", number);
            billDyn.set("billstatus", "A");
            billDyn.set("creator", userId);
            billDyn.set("createtime", dataNow);
            billDyn.set("auditstatus", "A");
            billDyn.set("isexistsworkflow", Boolean.TRUE);
            billDyn.set("positionsnap", positionSnapId);
            billDyn.set("position", positionIds.get(tag));
            billDyn.set("datastatus", "2");

            billDys.add(billDyn);
            tag++;
        }

        // 提交单据，通过 OperationServiceImpl 本地调用提交操作
        OperationServiceImpl operationService = new OperationServiceImpl();
        // All bills are submitted in one batch through the local submit operation.
        OperationResult operationResult = operationService.localInvokeOperation("submit", billDys.toArray(new DynamicObject[0]), OperateOption.create());
        if (!operationResult.isSuccess()) {
            // On failure an empty list is returned instead of throwing, so callers must test for
            // emptiness to detect it.
            numberList.clear();
        }

        return numberList;
    }

    /**
     * 发起审批流
     *
     * @param billPageNumber 单据编码
     * @param billNos        单据号集合
     * @param snapIdMap      单据号和职位快照id的映射<br />
     *                       key为单据号 value为职位快照id
     */
    public static void submitBillByUpdate(String billPageNumber, List<String> billNos, Map<String, Long> snapIdMap) {
        DynamicObject[] billDys = getPositionBillByBillNo(billPageNumber, billNos);

        for (DynamicObject billDyn : billDys) {
            String billno = billDyn.getString("billno");
            billDyn.set("billstatus", "A");
            billDyn.set("isexistsworkflow", Boolean.TRUE);
            // A bill number missing from snapIdMap sets positionsnap to null.
            billDyn.set("positionsnap", snapIdMap.get(billno));
            billDyn.set("datastatus", "2");
        }

        // 提交单据，通过 OperationServiceImpl 本地调用提交操作
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperationResult operationResult = operationService.localInvokeOperation("submit", billDys, OperateOption.create());
        if (!operationResult.isSuccess()) {
            // Unlike submitBill, a failed submit here throws.
            throw new KDBizException("发起审批流失败");
        }
    }

    /**
     * 根据单据号获取单据
     */
    public static DynamicObject[] getPositionBillByBillNo(String billPageNumber, List<String> billNoList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billPageNumber);
        // Matches every bill whose number is in the list.
        QFilter billNoFilter = new QFilter("billno", "in", billNoList);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{billNoFilter});
    }

    /**
     * 根据单据id获取单据
     *
     * @param billPageNumber 单据编码
     * @param billId         单据id
     * @return 单据对象
     */
    public static DynamicObject getPositionBillByBillId(String billPageNumber, Long billId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billPageNumber);
        return serviceHelper.loadDynamicObject(new QFilter("id", "=", billId));
    }

    /**
     * 更新职位申请单
     *
     * @param billPageNumber 单据编码
     * @param billIdList     单据id列表
     * @param valueMap       需要更新的属性名及属性值列表
     */
    public static void updatePositionBill(String billPageNumber, List<Long> billIdList, Map<String, List<Object>> valueMap) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billPageNumber);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(billIdList.toArray());
        // For each field, the i-th value is written to the i-th loaded bill, so every value list
        // needs at least as many entries as bills loaded and must follow the loaded array's order.
        for (Map.Entry<String, List<Object>> entry : valueMap.entrySet()) {
            String key = entry.getKey();
            List<Object> valueList = entry.getValue();
            int index = 0;
            for (DynamicObject dynamicObject : dynamicObjects) {
                dynamicObject.set(key, valueList.get(index));
                index++;
            }
        }
        // One save after every field of every bill has been set.
        serviceHelper.save(dynamicObjects);
    }

    /**
     * 根据职位id查询职位申请单
     */
    public static DynamicObject[] getPositionBillByPositionId(Long positionId){
        // Fixed to the tspr_positionbill entity, unlike the methods that take billPageNumber.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_positionbill");
        QFilter positionFilter = new QFilter("position", "=", positionId);
        return serviceHelper.loadDynamicObjectArray(positionFilter.toArray());
    }

    /**
     * 获取发布单对象
     * @param positionId 职位标识
     * @param billNo 发布单编号
     */
    public static DynamicObject getPositionBillByBillNo(Long positionId, String billNo){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_positionbill");
        QFilter positionFilter = new QFilter("position", "=", positionId);
        // Both conditions must hold; a single bill object is loaded.
        positionFilter.and("billno", "=", billNo);
        return serviceHelper.loadDynamicObject(positionFilter.toArray());
    }

    /**
     * Super users are allowed without a check; others are checked against the tssrm app, the
     * tssrm_positionbill entity and the given permission item id.
     */
    public static Boolean checkSubmitPerm(){
        long currUserId = RequestContext.get().getCurrUserId();

        boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);
        if (!superUser) {
            return PermissionServiceHelper.checkPermission(currUserId, "tssrm", "tssrm_positionbill", "804f6478000000ac");
        }

        return Boolean.valueOf(true);
    }

}
