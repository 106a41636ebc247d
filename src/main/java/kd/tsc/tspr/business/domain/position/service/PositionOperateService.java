/*
 * Runs the follow-up steps after position lifecycle operations and shows the result dialog for
 * pause/resume. After an effect, it builds resume-rule parameters for positions that have a manage
 * record, then commits portraits. On submit, it syncs snapshots, splits positions by status E, and
 * either creates bills or updates existing bills by bill number; both paths then set fixed status
 * fields, write vid (and billno for new bills) and commit portraits. On save, it saves portraits,
 * then syncs the snapshots of status-E positions that have a vid. Portrait work always goes
 * through doPosPortraitOperate, which serializes each position to JSON keyed by id.
 */
package kd.tsc.tspr.business.domain.position.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.position.service.bo.PosResumeRuleParamBO;
import kd.tsc.tspr.business.domain.position.service.enums.PosPortraitOperateEnum;

public class PositionOperateService {

    private static final Log logger = LogFactory.getLog(PositionOperateService.class);

    private PositionOperateService() {

    }

    /**
     * The class holds no instance state, so returning a new object on each call is equivalent to
     * sharing one.
     */
    public static PositionOperateService getInstance() {
        return new PositionOperateService();
    }

    /**
     * Only positions with a manage record get a resume-rule parameter, but every passed id is
     * reloaded and committed to the portrait at the end.
     */
    public void afterPositionEffect(DynamicObject[] positionDys) {

        List<PosResumeRuleParamBO> posResumeRuleParams = Lists.newArrayListWithCapacity(positionDys.length);
        /**
         * 1. 获取岗位的岗位id列表
         * 2. 获取本岗位的自定义要求信息
         */
        List<Long> positionIds = Arrays.stream(positionDys)
                .map(position -> position.getLong("id"))
                .collect(Collectors.toList());

        DynamicObject[] manageInfos = PositionManageServiceHelper.getManageInfoByPositionIds(positionIds);
        Map<Long, DynamicObject> manageInfoMap = Arrays.stream(manageInfos)
                .collect(Collectors.toMap(manageInfo -> HistoryEntityUtils.getDynamicObjectFieldId(manageInfo,
                        "position"), manageInfo -> manageInfo));

        // A position missing from this map has no delivery channel, which makes hasEmail false
        // below.
        Map<Long, List<Long>> mailInfoIdMap = PositionManageServiceHelper.getMailInfoIdByPositionBo(positionIds);

        for (DynamicObject positionDyn : positionDys) {
            Long positionId = positionDyn.getLong("id");
            if (manageInfoMap.get(positionId) != null) {
                String number = positionDyn.getString("number");
                String positionName = positionDyn.getString("name");
                // 获取城市
                DynamicObjectCollection workaddrs = positionDyn.getDynamicObjectCollection("workaddr");
                StringBuilder sb = new StringBuilder();
                // Each work address adds its city's localized name prefixed with '、', and the
                // leading separator is cut off below: cities A and B give '、A、B' then 'A、B'; no
                // addresses leave workCity empty.
                for (DynamicObject workaddr : workaddrs) {
                    String city = workaddr.getDynamicObject("fbasedataid").getLocaleString("city.name").getLocaleValue();
                    sb.append("、").append(city);
                }
                String workCityString = sb.toString();
                String workCity = "";
                if (HRStringUtils.isNotEmpty(workCityString)) {
                    workCity = workCityString.substring(1);
                }
                logger.info("PositionOperateService workcity is : {}", workCity);

                PosResumeRuleParamBO posResumeRuleParamBO = new PosResumeRuleParamBO();
                posResumeRuleParamBO.setPositionId(positionId);
                posResumeRuleParamBO.setPositionCode(number);
                posResumeRuleParamBO.setPositionName(positionName);
                // Optional.of always receives a non-null string here, an empty one when no city
                // was found.
                posResumeRuleParamBO.setPositionCity(Optional.of(workCity));
                List<Long> mailInfoList = mailInfoIdMap.get(positionId);
                posResumeRuleParamBO.setHasEmail(mailInfoList != null && mailInfoList.size() > 0);

                posResumeRuleParams.add(posResumeRuleParamBO);
            }
        }

        // The rule helper is called once for the whole batch, and only if at least one position
        // qualified.
        if (posResumeRuleParams.size() > 0) {
            PositionResumeRuleHelper.addWhenPositionCreate(posResumeRuleParams);
        }

        // The portrait uses position objects loaded again by id, not the array passed in.
        DynamicObject[] dys = PositionDataHelper.getPositionObjByPositionIds(positionIds);
        doPosPortraitOperate(dys, PosPortraitOperateEnum.COMMIT);
    }


    /**
     * 生效批量(多个岗位数据实体)
     */
    public void afterSubmitPositionBatch(DynamicObject[] positionDys) {
        List<Long> positionIds = Arrays.stream(positionDys)
                .map(positionDyn -> positionDyn.getLong("id"))
                .collect(Collectors.toList());

        // 同步岗位快照获取快照id列表
        List<Long> posSnapPkIds = PositionDataHelper.syncUpdatePositionSnapshot(positionDys, positionIds, "2");


        // The snapshot ids returned above are paired with positionDys by index, so that list must
        // follow the same order and hold at least one id per position.
        List<DynamicObject> invalidList = new ArrayList<>(1);
        List<DynamicObject> otherList = new ArrayList<>(1);
        List<Long> invalidSnapPkIds = new ArrayList<>(1);
        List<Long> otherSnapPkIds = new ArrayList<>(1);

        for (int i = 0; i < positionDys.length; i++) {
            DynamicObject positionDy = positionDys[i];
            Long snapPkId = posSnapPkIds.get(i);
            String positionStatus = positionDy.getString("positionstatus");
            // Status-E positions go to the path that updates existing bills by bill number; every
            // other status creates new bills, and each snapshot id moves with its position so the
            // index pairing is kept.
            if ("E".equals(positionStatus)) {// 失效 拆分出来单独处理
                invalidList.add(positionDy);
                invalidSnapPkIds.add(snapPkId);
            } else {
                otherList.add(positionDy);
                otherSnapPkIds.add(snapPkId);
            }
        }
        // 1.处理其他的岗位
        if (otherList.size() > 0) {
            // Non-E positions are processed before E ones, and each branch runs only when its list
            // is non-empty.
            afterSubmitPosition(otherList.toArray(new DynamicObject[0]), otherSnapPkIds);
        }

        // 2.处理失效的岗位
        if (invalidList.size() > 0) {
            afterSubmitPositionForModify(invalidList.toArray(new DynamicObject[0]), invalidSnapPkIds);
        }


    }

    /**
     * 生效失效的岗位
     */
    public void afterSubmitPositionForModify(DynamicObject[] positionDys, List<Long> posSnapPkIds) {
        // 根据单据编号修改单据
        List<Long> positionIds = Arrays.stream(positionDys)
                .map(positionDyn -> positionDyn.getLong("id"))
                .collect(Collectors.toList());
        // Bill numbers and snapshot ids are paired by index into snapIdMap; if a bill number
        // repeats, the last snapshot id wins.
        List<String> billNos = Arrays.stream(positionDys)
                .map(positionDyn -> positionDyn.getString("billno"))
                .collect(Collectors.toList());

        Map<String, Long> snapIdMap = new HashMap<>(1);
        for (int i = 0; i < billNos.size(); i++) {
            String billNo = billNos.get(i);
            long snapId = posSnapPkIds.get(i);
            snapIdMap.put(billNo, snapId);
        }

        // Existing bills are updated with the snapshot id for their number; unlike
        // afterSubmitPosition, no bill number is written back to the positions.
        PositionBillDataHelper.submitBillByUpdate("tssrm_positionbill", billNos, snapIdMap);

        //修改岗位信息
        DynamicObject[] dynamicObjects = PositionDataHelper.getPositionObjByPositionIds(positionIds);
        // Every reloaded position gets status B, position status E and priority 1 before the
        // update, whatever status it had.
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("status", "B");
            dynamicObject.set("positionstatus", "E");
            dynamicObject.set("positionpriority", 1);
        }

        Map<String, List<Object>> valueMap = Maps.newHashMapWithExpectedSize(16);
        // The vid values are passed as one list in posSnapPkIds order; updatePositionInfo decides
        // how they are applied to dynamicObjects.
        valueMap.put("vid", new ArrayList<>(posSnapPkIds));

        PositionDataHelper.updatePositionInfo("tssrm_position_add", dynamicObjects, valueMap);


        doPosPortraitOperate(dynamicObjects, PosPortraitOperateEnum.COMMIT);
    }

    /**
     * 生效
     */
    public void afterSubmitPosition(DynamicObject[] positionDys, List<Long> posSnapPkIds) {
        // 1.获取岗位id列表
        // 2.提交单据获取单据编号列表
        List<Long> positionIds = Arrays.stream(positionDys)
                .map(positionDyn -> positionDyn.getLong("id"))
                .collect(Collectors.toList());

        // The bill numbers returned for the new bills are stored under billno next to vid, which
        // links each position to its bill.
        List<Object> billNoList = PositionBillDataHelper.submitBill("tssrm_positionbill", posSnapPkIds, positionIds);

        //修改岗位信息
        DynamicObject[] dynamicObjects = PositionDataHelper.getPositionObjByPositionIds(positionIds);
        // Same field values as in afterSubmitPositionForModify, so both submit paths leave
        // positions in the same state.
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("status", "B");
            dynamicObject.set("positionstatus", "E");
            dynamicObject.set("positionpriority", 1);
        }

        Map<String, List<Object>> valueMap = Maps.newHashMapWithExpectedSize(16);
        valueMap.put("vid", new ArrayList<>(posSnapPkIds));
        valueMap.put("billno", billNoList);

        PositionDataHelper.updatePositionInfo("tssrm_position_add", dynamicObjects, valueMap);


        doPosPortraitOperate(dynamicObjects, PosPortraitOperateEnum.COMMIT);
    }

    /**
     * 保存岗位：修改数据
     * 计算画像
     */
    public void savePosition(DynamicObject[] positionDys) {

        // The portrait is saved from the passed objects before their snapshots are synced.
        doPosPortraitOperate(positionDys, PosPortraitOperateEnum.SAVE);

        saveSnapPositionIfModify(positionDys);

    }

    /**
     * 失效状态岗位，保存修改时也把岗位快照同步修改
     */
    public void saveSnapPositionIfModify(DynamicObject[] positionDys) {
        // 取失效岗位
        List<DynamicObject> dys = new ArrayList<>(1);
        List<Long> vids = new ArrayList<>(1);
        for (DynamicObject positionDy : positionDys) {
            Long vid = positionDy.getLong("vid");
            String positionStatus = positionDy.getString("positionstatus");

            // Only status-E positions already linked to a snapshot (vid neither null nor 0) are
            // synced.
            if ("E".equals(positionStatus) && vid != null && vid != 0) {
                dys.add(positionDy);
                vids.add(vid);
            }
        }

        // Returning early skips the sync call when no position qualified.
        if (dys.size() == 0) {
            return;
        }

        PositionDataHelper.syncUpdatePositionSnapshotBySnapIds(dys.toArray(new DynamicObject[0]), vids);
    }

    /**
     * 对岗位进行画像数据处理
     *
     * @param positionDys 岗位数据实体
     * @param operate     画像操作类型
     */
    private void doPosPortraitOperate(DynamicObject[] positionDys, PosPortraitOperateEnum operate) {
        // 1.获取  岗位数据实体先转化成json字符串
        Map<Long, String> positionJsonMap = Arrays.stream(positionDys)
                .collect(Collectors.toMap(dyn -> dyn.getLong("id"), PositionDataHelper::generatePositionJsonString));

        // 2.画像
        PosPortraitHelper posPortraitHelper = new PosPortraitHelper();

        // The id-to-JSON map above comes from Collectors.toMap, which throws if two entities share
        // an id; the whole map is passed to one new helper in a single operates call.
        posPortraitHelper.operates(positionJsonMap, operate);
    }

    /**
     * 岗位暂停、正常
     *
     * @param positionDys 岗位数据实体
     * @param status      操作状态
     */
    public void afterStatusPosition(DynamicObject[] positionDys, String status) {
        // Channels for all positions are looked up with one query, then statusChange is called
        // once per position.
        List<Long> positionIdList = Arrays.stream(positionDys).map(position -> position.getLong("id")).collect(Collectors.toList());
        // 回查渠道参数
        Map<Long, List<Long>> mailIdMap = PositionManageServiceHelper.getMailInfoIdByPositionBo(positionIdList);
        // 迭代处理简历规则
        for (DynamicObject positionDyn : positionDys) {
            Long positionId = positionDyn.getLong("id");
            List<Long> list = mailIdMap.get(positionId);
            // The third argument is true only when the position has at least one delivery channel;
            // a missing entry and an empty list are treated the same.
            if (list == null || list.isEmpty()) {
                // 没有投递渠道时标记为 false
                PositionResumeRuleHelper.statusChange(positionId,status,Boolean.FALSE);
            }else {
                PositionResumeRuleHelper.statusChange(positionId,status,Boolean.TRUE);
            }
        }
    }
    /**
     * 岗位暂停、正常的提示界面
     */
    public void showOperationResult(OperationResult operationResult, IFormView view, IFormPlugin plugin) {
        // The framework's message is turned off because this method opens its own result form
        // instead.
        operationResult.setShowMessage(false);
        boolean isSuccess = operationResult.isSuccess();
        Map<Object, String> billNos = operationResult.getBillNos();
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // 获取 校验结果
        ValidateResultCollection validateResult = operationResult.getValidateResult();
        // Messages from every validator are flattened into one list and joined below, with a line
        // separator after each message.
        List<ValidateResult> validateErrors = validateResult.getValidateErrors();
        List<String> errorMessage = Lists.newArrayListWithExpectedSize(validateErrors.size());
        for (ValidateResult validateError : validateErrors) {
            List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
            List<String> collect = allErrorInfo.stream().map(errorInfo -> errorInfo.getMessage()).collect(Collectors.toList());
            errorMessage.addAll(collect);
        }

        StringBuilder sb = new StringBuilder();
        for (String message : errorMessage) {
            sb.append(message).append(System.lineSeparator());
        }

        // allNo is the size of getBillNos and successNo the number of successful keys; for
        // example, 5 bill entries with 3 successful keys give allNo 5 and successNo 3.
        int allNo = billNos.size();
        int successNo = successPkIds.size();

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCustomParam("successNo", successNo);
        showParameter.setCustomParam("allNo", allNo);
        showParameter.setCustomParam("isSuccess", isSuccess);
        showParameter.setCustomParam("successPkIds", successPkIds);
        showParameter.setCustomParam("errorMessage", sb.toString());
        // When the modal form closes, the given plugin receives a callback with the id
        // posstopopresult_callback, so that plugin must handle this id.
        showParameter.setFormId("tssrm_posstopopresult");
        // 设置回调
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "posstopopresult_callback"));
        showParameter.setCaption("提示");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 打开页面
        view.showForm(showParameter);
    }

}
