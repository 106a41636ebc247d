/*
 * Drives the position analysis bill forms and carries the bill's lifecycle events onto the
 * position record. The open methods build show parameters and hand them to an IFormView. The
 * lifecycle methods load the bill by id and read its position (and snapshot) id through
 * HistoryEntityUtils. They then call setPositionStatus, which updates "tssrm_position_add" with
 * only the non-empty codes. Audit runs the longest chain: it makes the bill active, rebuilds
 * resume rules, copies the snapshot onto the position, sets the codes and may rerun saveandcommit
 * before updating adverts. The remaining helpers show one status label and set toolbar buttons
 * from the one-letter bill status.
 */
package kd.tsc.tspr.business.domain.position.service;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.advertising.service.AdvertUpadteHelper;
import kd.tsc.tspr.business.domain.position.service.bo.PosResumeRuleParamBO;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;

/**
 * 与职位分析相关表单交互
 */
public class PositionBillService {

    /**
     * Used by auditPositionBill to record the position id and to log a failed advert update.
     */
    private static final Log LOGGER = LogFactory.getLog(PositionBillService.class);

    /**
     * Instances are created only through getInstance; no fields hold per-call state.
     */
    private PositionBillService() {

    }

    /**
     * Returns a new object on every call, so callers share nothing between calls.
     */
    public static PositionBillService getInstance() {
        return new PositionBillService();
    }

    /**
     * 打开职位分析
     */
    public void openPositionBillPage(String billPageNumber, DynamicObject positionBillDyn, IFormView view) {

        // positionBillDyn must carry both id and billstatus; billstatus is translated through
        // getStatusMap below.
        long positionBillId = positionBillDyn.getLong("id");
        // 职位分析状态
        String billStatus = positionBillDyn.getString("billstatus");
        // A billstatus outside A to G, including null, gets null from this map, and that null is
        // passed to setBillStatus as is.
        Map<String, BillOperationStatus> billStatusMap = getStatusMap();

        // The page id is built by getPageId from session, bill and user. The same user opening the
        // same bill in the same session therefore always gets the same page id.
        BillShowParameter billShowParameter = new BillShowParameter();
        // 详情数据
        billShowParameter.setPkId(positionBillId);
        // 打开单据编码
        billShowParameter.setFormId(billPageNumber);
        // BillStatus是新打开explorer页面上单据的状态，与单据的状态值有映射关系，常用在与其关联的附加单据中的
        // 其取值范围为：
        // VIEW（查看态）、SUBMIT（提交态）、AUDIT（审核态）、CHANGE(变更态)
        // 一般根据主数据的billstatus字段而设置
        billShowParameter.setBillStatus(billStatusMap.get(billStatus));
        // 打开方式：在新的主页签中
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // pageid用来设置页面id标识，该值是唯一的
        billShowParameter.setPageId(getPageId(positionBillId));

        view.showForm(billShowParameter);
    }

    /**
     * Opens an empty bill. Unlike the overload at 100, parms is copied with no null check, so
     * callers must pass a map.
     */
    public void openNewPositionBillPage(String billPageNumber, Map<String, Object> parms, IFormView view) {

        BillShowParameter billShowParameter = new BillShowParameter();
        // 打开单据编码
        billShowParameter.setFormId(billPageNumber);
        // BillStatus是新打开explorer页面上单据的状态，与单据的状态值有映射关系，常用在与其关联的附加单据中的
        // 其取值范围为：
        // VIEW（查看态）、SUBMIT（提交态）、AUDIT（审核态）、CHANGE(变更态)
        // 一般根据主数据的billstatus字段而设置
        billShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
        // Both the bill status and the operation status are set to ADDNEW, so the form opens as a
        // new record whichever of the two it reads.
        billShowParameter.setStatus(OperationStatus.ADDNEW);
        // 打开方式：在新的主页签中
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        billShowParameter.getCustomParams().putAll(parms);

        view.showForm(billShowParameter);
    }

    /**
     * Same as the full overload, with no custom parameters.
     */
    public void openPositionPage(String formId, String targetKey, IFormView view, BillOperationStatus billStatus,
        OperationStatus status, Long pkId) {
        openPositionPage(formId, targetKey, view, billStatus, status, pkId, null);
    }

    /**
     * Shows the form inside the container named by targetKey. Each optional argument is applied
     * only when it is non-null, so null leaves the parameter's default.
     */
    public void openPositionPage(String formId, String targetKey, IFormView view, BillOperationStatus billStatus,
        OperationStatus status, Long pkId, Map<String, Object> parms) {

        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        if (billStatus != null) {
            parameter.setBillStatus(billStatus);
        }
        if (status != null) {
            parameter.setStatus(status);
        }
        if (pkId != null) {
            parameter.setPkId(pkId);
        }
        if (parms != null) {
            parameter.getCustomParams().putAll(parms);
        }
        // The page id is read from the parameter and cached in the calling view under formId.
        // Opening the same formId again overwrites the earlier entry.
        String pageId = parameter.getPageId();
        view.showForm(parameter);
        view.getPageCache().put(formId, pageId);
    }

    /**
     * 提交后，保存职位分析
     *
     * @param billDyn 职位分析主数据
     * @param positionDyn 职位主数据
     */
    public void savePositionBill(DynamicObject billDyn, DynamicObject positionDyn) {

        // 提交时，获得职位历史id
        long positionId = positionDyn.getLong("id");
        // An id of 0 means positionDyn has not been saved yet, so the id is taken from the bill's
        // position field instead.
        if (positionId == 0) {
            positionId = HistoryEntityUtils.getDynamicObjectFieldId(billDyn, "position");
        }

        long positionBillId = billDyn.getLong("id");

        List<Long> positionIdList = Collections.singletonList(positionId);
        // Writes a snapshot of positionDyn. get(0) below assumes the helper returns at least one
        // snapshot id for the single position passed.
        List<Long> positionSnapIds = PositionDataHelper.syncUpdatePositionSnapshot(new DynamicObject[] {positionDyn},
            positionIdList, "2");
        Map<String, List<Object>> valueMap = Maps.newHashMapWithExpectedSize(16);
        // Links the bill to the snapshot just written, so that submitPositionBill later finds
        // positionsnap set and updates this snapshot instead of creating another.
        valueMap.put("positionsnap", Collections.singletonList(positionSnapIds.get(0)));
        PositionBillDataHelper.updatePositionBill("tssrm_positionbill", Collections.singletonList(positionBillId), valueMap);

        // 职位状态和单据编号更新
        String billNo = billDyn.getString("billno");
        Map<String, List<Object>> positionValueMap = Maps.newHashMapWithExpectedSize(16);
        positionValueMap.put("billno", Collections.singletonList(billNo));
        // Copies the bill number onto the position and sets its status code to A in the same
        // update.
        positionValueMap.put("status", Collections.singletonList("A"));
        PositionDataHelper.updatePositionInfo("tssrm_position_add", positionIdList, positionValueMap);
    }

    /**
     * 保存或提交后，提交职位分析
     *
     * @param billDyn 职位分析主数据
     * @param positionDyn 职位主数据
     */
    public void submitPositionBill(DynamicObject billDyn, DynamicObject positionDyn) {

        // A null positionsnap means the bill was never saved. The save path then creates the
        // snapshot; otherwise the existing snapshot is refreshed by its id.
        Object positionSnap = billDyn.get("positionsnap");

        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(billDyn, "position");
        List<Long> positionIdList = Collections.singletonList(positionId);

        if (positionSnap == null) {
            // 尚无职位快照，先保存
            savePositionBill(billDyn, positionDyn);
        } else {
            //同步更新职位快照
            PositionDataHelper.syncUpdatePositionSnapshotBySnapIds(new DynamicObject[] {positionDyn},
                    Collections.singletonList(HistoryEntityUtils.getDynamicObjectFieldId(billDyn, "positionsnap")));
        }
        // Runs after either branch. On the save path this overwrites the A written by
        // savePositionBill, so the position always ends with status B.
        setPositionStatus(positionIdList, "B");
    }

    /**
     * 更新职位状态
     *
     * @param billDyn 职位分析主数据
     * @param positionDyn 职位主数据
     */
    public void updatePositionStatus(DynamicObject billDyn, DynamicObject positionDyn) {

        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(billDyn, "position");
        List<Long> positionIdList = Collections.singletonList(positionId);

        // Only positions whose positionstatus is B or E are changed. positionstatus becomes B and
        // the status code is left untouched.
        String positionStatus = positionDyn.getString("positionstatus");
        if ("B".equals(positionStatus) || "E".equals(positionStatus)) {
            setPositionStatus(positionIdList, null, "B");
        }
    }

    /**
     * 修改所有职位相关的状态
     */
    private void setPositionStatus(List<Long> positionIdList, String status) {
        // Passes null as positionstatus, so only the status field is updated.
        setPositionStatus(positionIdList, status, null);
    }

    /**
     * 修改所有职位相关的状态
     *
     * @param positionIdList
     * @param status 表单状态
     * @param positionstatus 职位状态
     */
    private void setPositionStatus(List<Long> positionIdList, String status, String positionstatus) {
        // A field is added only when its code is non-empty. When both are empty, the update
        // receives an empty map.
        Map<String, List<Object>> positionValueMap = Maps.newHashMapWithExpectedSize(16);
        if (HRStringUtils.isNotEmpty(status)) {
            positionValueMap.put("status", Collections.singletonList(status));
        }
        if (HRStringUtils.isNotEmpty(positionstatus)) {
            positionValueMap.put("positionstatus", Collections.singletonList(positionstatus));
        }
        PositionDataHelper.updatePositionInfo("tssrm_position_add", positionIdList, positionValueMap);
    }

    /**
     * Audit approval. The steps run in order: activate this bill, apply resume rules, copy the
     * snapshot onto the position, set the codes, optionally saveandcommit, then update adverts.
     */
    public void auditPositionBill(Long positionBillId) {
        // 查询职位分析
        DynamicObject positionBillDyn = PositionBillDataHelper
            .getPositionBillByBillId("tssrm_positionbill", positionBillId);
        // Both ids are read from the bill's history fields before any update, so later steps use
        // the values the bill had when audit began.
        Long positionSnapId =
            HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "positionsnap");
        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "position");

        // 变更数据状态
        setBillDataStatus(positionBillDyn);

        // 简历规则变更时，修改搜索条件
        resumeRuleChange(positionSnapId);

        // 更新职位主档
        PositionDataHelper.syncUpdatePositionFromPostionSnap(positionSnapId);

        // 首次提交的职位自动保存并提交
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tssrm_position_add");
        // Must be computed before setPositionStatus below. That call sets positionstatus to A,
        // after which isFirstSubmit could no longer see B or E.
        boolean firstSubmit = Arrays.stream(serviceHelper.loadDynamicObjectArray(new Long[] {positionId}))
                .anyMatch(this::isFirstSubmit);

        // 更新职位状态
        setPositionStatus(Collections.singletonList(positionId), "C", "A");

        // The position is loaded again so that saveandcommit works on the record that already has
        // status C and positionstatus A.
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new Long[] {positionId});
        // The list is empty unless the position was in B or E before audit, so saveandcommit runs
        // only for those positions.
        List<DynamicObject> collect = firstSubmit ? Arrays.asList(dynamicObjects) : Collections.emptyList();
        if (collect.size() > 0) {
            OperationServiceHelper.executeOperate("saveandcommit", "tssrm_position_add",
                    collect.toArray(new DynamicObject[0]), OperateOption.create());
        }
        LOGGER.info("positionId:{}", positionId);
        // 更新广告库
        try {
            // Any failure while updating adverts is logged and swallowed. The bill, resume rule
            // and position updates done above therefore stand and the audit call returns normally.
            AdvertUpadteHelper advertUpadteHelper = new AdvertUpadteHelper();
            advertUpadteHelper.updateAdvertisementByPositionId(positionId);
            LOGGER.info("positionId:{}", positionId);
        } catch (Exception ex) {
            LOGGER.error("职位审核失败", ex);
        }
    }

    /**
     * True when positionstatus is E or B; null or any other value gives false.
     */
    private Boolean isFirstSubmit(DynamicObject dynamicObject) {
        String positionStatus = dynamicObject.getString("positionstatus");
        return HRStringUtils.equals(positionStatus, "E") || HRStringUtils.equals(positionStatus, "B");
    }

    /**
     * Marks the position with status D; positionstatus is unchanged.
     */
    public void submitedPositionBill(Long positionBillId) {
        // 查询职位分析
        DynamicObject positionBillDyn = PositionBillDataHelper
            .getPositionBillByBillId("tssrm_positionbill", positionBillId);
        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "position");
        setPositionStatus(Collections.singletonList(positionId), "D", null);
    }

    /**
     * Returns the position's status to A, the same code savePositionBill writes.
     */
    public void unSubmitedPositionBill(Long positionBillId) {
        // 查询职位分析
        DynamicObject positionBillDyn = PositionBillDataHelper
            .getPositionBillByBillId("tssrm_positionbill", positionBillId);
        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "position");
        setPositionStatus(Collections.singletonList(positionId), "A", null);
    }

    /**
     * The bill is made inactive (datastatus 0) and saved before the position status becomes F.
     */
    public void discarPositionBill(Long positionBillId) {
        // 查询职位分析
        DynamicObject positionBillDyn = PositionBillDataHelper
            .getPositionBillByBillId("tssrm_positionbill", positionBillId);
        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "position");
        positionBillDyn.set("datastatus", "0");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tssrm_positionbill");
        serviceHelper.saveOne(positionBillDyn);
        setPositionStatus(Collections.singletonList(positionId), "F", null);
    }

    /**
     * Audit not passed. The bill is made inactive and the position gets status E.
     */
    public void auditNotPassPositionBill(Long positionBillId) {
        // 查询职位分析
        DynamicObject positionBillDyn = PositionBillDataHelper
            .getPositionBillByBillId("tssrm_positionbill", positionBillId);
        positionBillDyn.set("datastatus", "0");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tssrm_positionbill");
        serviceHelper.saveOne(positionBillDyn);

        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "position");
        List<Long> positionIdList = Collections.singletonList(positionId);
        DynamicObject[] positions = PositionDataHelper.getPositionObjByPositionIds(positionIdList);
        // Stays null unless the position's positionstatus is E, in which case it becomes B. For
        // example, positionstatus E gives status E with positionstatus B, while positionstatus A
        // gives status E with positionstatus unchanged.
        String positionStatus = null;
        if (positions.length != 0) {
            DynamicObject position = positions[0];
            if ("E".equals(position.getString("positionstatus"))) {
                positionStatus = "B";
            }
        }
        setPositionStatus(Collections.singletonList(positionId), "E", positionStatus);
    }

    /**
     * The operation key picks the status code. "rejecttosubmit" gives G, and any other key, null
     * included, gives B.
     */
    public void rejectPositionBill(Long positionBillId, String operationKey) {
        // 查询职位分析
        DynamicObject positionBillDyn = PositionBillDataHelper
            .getPositionBillByBillId("tssrm_positionbill", positionBillId);
        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "position");
        String status;
        if (HRStringUtils.equals("rejecttosubmit", operationKey)) {
            status = "G";
        } else {
            status = "B";
        }

        setPositionStatus(Collections.singletonList(positionId), status, null);
    }

    /**
     * Loads every bill of the same position and turns each active one (datastatus "1") to "0". The
     * given bill is then set to "1" and saved with them, so one bill is left active.
     */
    private void setBillDataStatus(DynamicObject positionBillDyn) {
        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "position");
        DynamicObject[] positionBills = PositionBillDataHelper.getPositionBillByPositionId(positionId);
        // 更新当前活动的数据状态为非活动
        List<DynamicObject> billList = Arrays.stream(positionBills).filter(positionBill ->
            HRStringUtils.equals(positionBill.getString("datastatus"), "1")).collect(Collectors.toList());
        billList.forEach(bill -> bill.set("datastatus", "0"));
        positionBillDyn.set("datastatus", "1");
        billList.add(positionBillDyn);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_positionbill");
        serviceHelper.save(billList.toArray(new DynamicObject[0]));
    }

    /**
     * 判断简历规则是否变更，变更则修改搜索条件或添加简历规则
     * 新增职位，在审核通过时生成简历规则
     */
    private void resumeRuleChange(Long positionSnapId) {
        // The snapshot records its position in positionid. That position is loaded to compare its
        // vid with the snapshot id.
        DynamicObject positionSnapDyn = PositionDataHelper.getPositionSnapDynById(positionSnapId);
        Long positionId = positionSnapDyn.getLong("positionid");
        // 查询职位主档
        DynamicObject[] positions = PositionDataHelper.getPositionObjByPositionIds(Collections.singletonList(positionId));
        // With no position found, no resume rule is added or changed and only an error is logged.
        if (positions.length == 0) {
            LOGGER.error( "resumeRuleChange error,positionsnapId is: {}", positionSnapDyn);
            return;
        }
        DynamicObject position = positions[0];

        // 当前快照是否为最新
        Long vid = position.getLong("vid");
        // Long.equals compares values. A snapshot id equal to the position's vid takes the
        // new-position branch; any other id adds keyword rules from the snapshot.
        if (positionSnapId.equals(vid)) {
            // 新增职位时生成简历规则
            addPositionResumeRule(position);
        } else {
            // 判断简历规则是否变更
            modifyPositionResumeRule(positionId, positionSnapDyn);
        }
    }

    /**
     * 简历规则添加搜索条件
     */
    private void addPositionResumeRule(DynamicObject positionDyn) {
        // Builds the rule parameters from the live position record: id, number, name, work cities,
        // and whether manage info exists.
        Long positionId = positionDyn.getLong("id");
        String number = positionDyn.getString("number");
        String positionName = positionDyn.getString("name");
        DynamicObjectCollection workaddrs = positionDyn.getDynamicObjectCollection("workaddr");
        // 搜索关键词（工作城市）
        StringBuilder sb = new StringBuilder();
        // Each city is prefixed with "、", so cities X and Y build "、X、Y", and substring(1) below
        // turns that into "X、Y".
        for (DynamicObject workaddr : workaddrs) {
            String city = workaddr.getDynamicObject("fbasedataid").getLocaleString("city.name").getLocaleValue();
            sb.append("、").append(city);
        }
        String workCity = "";
        // With no work addresses the builder stays empty and workCity stays "". Optional.of then
        // wraps that empty string as a present value.
        if (sb.length() > 1) {
            workCity = sb.substring(1);
        }

        PosResumeRuleParamBO posResumeRuleParamBO = new PosResumeRuleParamBO();
        posResumeRuleParamBO.setPositionId(positionId);
        posResumeRuleParamBO.setPositionCode(number);
        posResumeRuleParamBO.setPositionName(positionName);
        Optional<String> workCityOptional = Optional.of(workCity);
        posResumeRuleParamBO.setPositionCity(workCityOptional);

        DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(positionId);
        // hasEmail is true exactly when manage info is found for the position.
        posResumeRuleParamBO.setHasEmail(manageInfo != null);
        PositionResumeRuleHelper.addWhenPositionCreate(Collections.singletonList(posResumeRuleParamBO));
    }

    /**
     * 修改简历规则
     * 按职位名称、城市的搜索关键词逐条添加简历规则
     */
    private void modifyPositionResumeRule(Long positionId, DynamicObject positionSnapDyn) {

        String positionName = positionSnapDyn.getString("name");
        DynamicObjectCollection workaddrs = positionSnapDyn.getDynamicObjectCollection("workaddr");
        // Adds one EMAIL rule for each work address, with the keyword name + "、" + city, for
        // example "X、Y" for name X and city Y. No addresses means no rules.
        for (DynamicObject workaddr : workaddrs) {
            String city = workaddr.getDynamicObject("fbasedataid").getLocaleString("city.name").getLocaleValue();
            String keyWord = positionName + "、" + city;
            // 添加简历规则
            PositionResumeRuleHelper.addOneAfterPositionExist(positionId, RsmAssignTypeEnum.EMAIL, keyWord);
        }
    }

    /**
     * Shows exactly one label among status1 to status7 and hides the other six. The mapping is A
     * to 1, G to 2, B to 3, D to 4, F to 5, C to 6 and E to 7; any other value changes nothing.
     */
    public void setBillStatusLbl(IFormView view, String billStatus) {
        if (HRStringUtils.equals("A", billStatus)) {
            view.setVisible(Boolean.TRUE, "status1");
            view.setVisible(Boolean.FALSE, "status2", "status3",
                    "status4", "status5",
                    "status6", "status7");
        } else if (HRStringUtils.equals("B", billStatus)) {
            view.setVisible(Boolean.TRUE, "status3");
            view.setVisible(Boolean.FALSE, "status2", "status1",
                    "status4", "status5",
                    "status6", "status7");
        } else if (HRStringUtils.equals("F", billStatus)) {
            view.setVisible(Boolean.TRUE, "status5");
            view.setVisible(Boolean.FALSE, "status2", "status1",
                    "status4", "status3",
                    "status6", "status7");
        } else if (HRStringUtils.equals("G", billStatus)) {
            view.setVisible(Boolean.TRUE, "status2");
            view.setVisible(Boolean.FALSE, "status5", "status1",
                    "status4", "status3",
                    "status6", "status7");
        } else if (HRStringUtils.equals("C", billStatus)) {
            view.setVisible(Boolean.TRUE, "status6");
            view.setVisible(Boolean.FALSE, "status5", "status1",
                    "status4", "status3",
                    "status2", "status7");
        } else if (HRStringUtils.equals("E", billStatus)) {
            view.setVisible(Boolean.TRUE, "status7");
            view.setVisible(Boolean.FALSE, "status5", "status1",
                    "status4", "status3",
                    "status2", "status6");
        } else if (HRStringUtils.equals("D", billStatus)) {
            view.setVisible(Boolean.TRUE, "status4");
            view.setVisible(Boolean.FALSE, "status5", "status1",
                    "status7", "status3",
                    "status2", "status6");
        }


    }

    public void setButtonVisable(IFormView view, String billstatus, Long positionId) {
        // The cast assumes the view was opened with a BillShowParameter, as the open methods above
        // do; any other parameter type throws ClassCastException.
        BillShowParameter billShowParameter = (BillShowParameter) view.getFormShowParameter();
        BillOperationStatus billStatus = billShowParameter.getBillStatus();
        OperationStatus status = billShowParameter.getStatus();

        // For E, C or F only baritemap is hidden; other buttons keep their current visibility.
        if (HRStringUtils.equals("E", billstatus) || HRStringUtils.equals("C", billstatus) ||
                HRStringUtils.equals("F", billstatus)) {
            view.setVisible(Boolean.FALSE, "baritemap");
        } else if (HRStringUtils.equals("G", billstatus)) {
            // In G, discard is hidden first, and then view or edit mode decides save, discard and
            // modify. A position in E hides modify last, overriding the edit branch.
            view.setVisible(Boolean.FALSE, "bar_discard");
            if (BillOperationStatus.VIEW.equals(billStatus)) {
                view.setVisible(Boolean.FALSE, "bar_save", "bar_discard");
                view.setVisible(Boolean.TRUE, "bar_modify");
            } else if (BillOperationStatus.EDIT.equals(billStatus)) {
                view.setVisible(Boolean.TRUE, "bar_save", "bar_discard");
                view.setVisible(Boolean.FALSE, "bar_modify");
            }
            String positionStatus = getPositionStatus(positionId);
            if ("E".equals(positionStatus)) {
                view.setVisible(Boolean.FALSE, "bar_modify");
            }
        } else if (HRStringUtils.equals("A", billstatus)) {
            // In A, modify and save are hidden only when the position's positionstatus is E.
            String positionStatus = getPositionStatus(positionId);
            if ("E".equals(positionStatus)) {
                view.setVisible(Boolean.FALSE, "bar_modify", "bar_save");
            }

        }


    }

    /**
     * Returns positionstatus of the first position found, or null when none is found.
     */
    private String getPositionStatus(Long positionId) {
        List<Long> positionIdList = Collections.singletonList(positionId);
        DynamicObject[] positions = PositionDataHelper.getPositionObjByPositionIds(positionIdList);

        String positionStatus = null;
        if (positions.length != 0) {
            DynamicObject position = positions[0];
            positionStatus = position.getString("positionstatus");
        }
        return positionStatus;
    }

    /**
     * 将字符串类型的billstatus和BillOperationStatus建立映射关系
     */
    private Map<String, BillOperationStatus> getStatusMap() {
        // A and G open as VIEW, B as SUBMIT, and C, D, E and F as AUDIT.
        Map<String, BillOperationStatus> result = Maps.newHashMapWithExpectedSize(16);
        result.put("A", BillOperationStatus.VIEW);
        result.put("B", BillOperationStatus.SUBMIT);
        result.put("C", BillOperationStatus.AUDIT);
        result.put("D", BillOperationStatus.AUDIT);
        result.put("E", BillOperationStatus.AUDIT);
        result.put("F", BillOperationStatus.AUDIT);
        result.put("G", BillOperationStatus.VIEW);

        return result;
    }

    /**
     * @return 由会话id、单据id和当前用户id拼成的页面id
     */
    private String getPageId(Long positionBillId) {
        // The parts are joined with no separator. For example, session "s1", bill 100 and user 7
        // give "s11007".
        long currUserId = RequestContext.get().getCurrUserId();
        String localSessionId = RequestContext.get().getGlobalSessionId();
        return localSessionId + positionBillId + currUserId;
    }
}
