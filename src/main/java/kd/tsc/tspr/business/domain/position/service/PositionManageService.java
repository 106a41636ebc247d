/*
 * Drives the recruitment demand form: it opens the demand page into a container, syncs position
 * status and current demand, controls the authorizer and pending-authorizer fields by security
 * level, builds lookup filters, colors entry cells, resets process and rule when the category
 * changes, and sets up the reward rule fields from business config. Instances hold no fields; the
 * only shared state is the static logger and BIZ_CONFIG. The security-level methods read
 * "seclevel" the same way, and both getSceSuerQfilter and setPosPrin draw their user list from
 * getHasSecLevelUserLevel. openPositionManagePage caches the child page id under its formId, and
 * setDefaultRecCategory later reads it under "tssrm_positionmanage" to reach that child view.
 */
package kd.tsc.tspr.business.domain.position.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.common.constants.position.PositionManageConstants;
import kd.tsc.tsrbd.business.domain.config.service.BizConfigParamHelper;
import kd.tsc.tsrbd.business.domain.seclevel.service.SecConfHelper;
import kd.tsc.tsrbd.business.domain.seclevel.service.SecuserHelper;
import kd.tsc.tsrbd.common.enums.SecConfPageEnum;
import kd.tsc.tsrbd.common.utils.TSCQFilterUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 招聘需求业务类
 */
public class PositionManageService {

    private static final Log logger = LogFactory.getLog(PositionManageService.class);

    private PositionManageService() {
    }

    /**
     * Static and shared by every instance; only getRewardRuleConf reads from it.
     */
    private static final BizConfigParamHelper BIZ_CONFIG = new BizConfigParamHelper();

    /**
     * Returns a new object on each call rather than a cached one, which costs little because the
     * class keeps no instance state.
     */
    public static PositionManageService getInstance() {
        return new PositionManageService();
    }

    /**
     * 打开招聘需求单页面
     */
    public void openPositionManagePage(String formId, String targetKey, IFormView view, Map<String, Object> customParams) {
        // Passes nulls so that the show parameter keeps its own defaults for bill status, status
        // and primary key.
        openPositionManagePage(formId, targetKey, view, null, null, null, customParams);
    }

    /**
     * 打开招聘需求单页面
     */
    public void openPositionManagePage(String formId, String targetKey, IFormView view, BillOperationStatus billStatus, OperationStatus status, Long pkId, Map<String, Object> customParams) {
        // Each optional argument is applied only when non-null, and every custom parameter entry
        // is copied onto the show parameter.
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
        if (customParams != null) {
            customParams.forEach(parameter::setCustomParam);
        }
        // The page id is read before showForm so it can be cached under formId; opening the same
        // formId again overwrites the earlier id.
        String pageId = parameter.getPageId();
        view.showForm(parameter);
        view.getPageCache().put(formId, pageId);
    }

    /**
     * 根据分录是否为空更新职位状态
     */
    public void savePositionManage(DynamicObject[] dys) {
        // For each demand, position status "A" is set with flag true when the entry has rows and
        // false when it is empty; for example, a demand with 0 entry rows calls
        // statusChange(positionId, "A", false). An empty array changes nothing.
        Arrays.stream(dys).forEach(dynamicObject -> {
            DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
            long positionId = HistoryEntityUtils.getDynamicObjectFieldId(dynamicObject, "position");
            if (entryentity.size() == 0) {
                PositionResumeRuleHelper.statusChange(positionId, "A", false);
            } else {
                PositionResumeRuleHelper.statusChange(positionId, "A", true);
            }
        });


    }


    /**
     * 设置职位当前需求
     *
     * @param positionId 职位 id
     */
    public void setPositionManageToPosition(Long positionId) {
        // When the position has no demand info, nothing is updated.
        DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(positionId);
        if (manageInfo == null) {
            return;
        }
        // Maps a field name to its new values; here the single field "manageinfo" gets the demand
        // id and is written to the one given position in "tspr_position".
        HashMap<String, List<Object>> map = Maps.newHashMapWithExpectedSize(16);
        map.put("manageinfo", Collections.singletonList(manageInfo.getLong("id")));
        PositionDataHelper.updatePositionInfo("tspr_position", Collections.singletonList(positionId), map);
    }


    /**
     * 设置授权人，权限为私有时才可见且必填
     *
     * @param view 需求 view
     */
    public void setAuthorizer(IFormView view) {
        // At the private level the authorizer is shown, made required and filled from the pending
        // authorizers plus an HR-sourced creator; at any other level, or a null level, it is
        // hidden, made optional and cleared. In both branches the existing authorizer value is
        // overwritten.
        IDataModel model = view.getModel();
        Long secLevel = getModelSecLevel(model);
        FieldEdit control = view.getControl("authorizer");
        if (control == null) {
            return;
        }
        if (secLevel != null && secLevel.equals(PositionManageConstants.SECLEVEL_PRIVATE)) {
            view.setVisible(Boolean.TRUE, new String[]{"authorizer"});
            // 待授权人
            DynamicObjectCollection posprin = (DynamicObjectCollection) model.getValue("posprin");
            // Collects the base data id of each row in the multi-select pending authorizer field.
            List<Long> idList = posprin.stream()
                    .map(dyn -> HistoryEntityUtils.getDynamicObjectFieldId(dyn, "fbasedataid"))
                    .collect(Collectors.toList());

            // 由 hr 创建设置默认加入 数据创建人
            DynamicObject creator = (DynamicObject) model.getValue("creator");
            String source = creator.getString("source");
            if (HRStringUtils.equals(source, "HR")) {
                idList.add(creator.getLong("id"));
            }

            control.setMustInput(true);
            model.setValue("authorizer", idList.toArray());
        } else {
            control.setMustInput(false);
            view.setVisible(Boolean.FALSE, new String[]{"authorizer"});
            model.setValue("authorizer", null);
        }
    }

    /**
     * 待授权人【设置】，权限非私有时，只保留具备该权限的用户
     *
     * @param view view
     */
    public void setPosPrin(IFormView view) {
        // Nothing changes when the control is missing or the level is null, private, SECLEVEL_LN
        // or 0.
        IDataModel model = view.getModel();
        FieldEdit control = view.getControl("posprin");
        if (control == null) {
            return;
        }
        DynamicObjectCollection posPrinColl = (DynamicObjectCollection) model.getValue("posprin");
        Long secLevel = getModelSecLevel(model);
        if (secLevel == null || secLevel.equals(PositionManageConstants.SECLEVEL_PRIVATE)
                || secLevel.equals(PositionManageConstants.SECLEVEL_LN) || secLevel.equals(0L)) {
            return;
        }

        // Keeps only those pending authorizers who are allowed at the current level, in their
        // original order; for example, pending {5, 7} with allowed {7, 9} leaves {7}.
        List<Long> userIdList = getHasSecLevelUserLevel(secLevel);

        List<Long> newIdList = Lists.newArrayListWithExpectedSize(userIdList.size());

        for (DynamicObject posPrin : posPrinColl) {
            Long posPrinId = posPrin.getLong("fbasedataid.id");
            if (userIdList.contains(posPrinId)) {
                newIdList.add(posPrinId);
            }
        }
        model.setValue("posprin", newIdList.toArray());


    }

    /**
     * 获取model 权限 id
     */
    private Long getModelSecLevel(IDataModel model) {
        // 获取权限
        Object value = model.getValue("seclevel");
        // The level may arrive as a DynamicObject, whose id is used, or as a raw Long; a null
        // value fails the instanceof test and the cast returns null.
        Long secLevel;
        if (value instanceof DynamicObject) {
            secLevel = ((DynamicObject) value).getLong("id");
        } else {
            secLevel = (Long) value;
        }
        return secLevel;
    }


    /**
     * 设置授权人是否可见
     */
    public void setAuthorizerVisable(IFormView view) {
        // Applies the same show and required toggle as setAuthorizer, but leaves the authorizer
        // value untouched. The level is read here with the same steps as getModelSecLevel.
        IDataModel model = view.getModel();

        // 获取权限
        Object value = model.getValue("seclevel");
        Long secLevel;
        if (value instanceof DynamicObject) {
            secLevel = ((DynamicObject) value).getLong("id");
        } else {
            secLevel = (Long) value;
        }
        // 授权人是否可见
        FieldEdit control = view.getControl("authorizer");
        if (control == null) {
            return;
        }
        if (secLevel != null && secLevel.equals(PositionManageConstants.SECLEVEL_PRIVATE)) {
            view.setVisible(Boolean.TRUE, new String[]{"authorizer"});
            control.setMustInput(true);
        } else {
            control.setMustInput(false);
            view.setVisible(Boolean.FALSE, new String[]{"authorizer"});
        }
    }

    /**
     * 设置待授权人 qfilter
     */
    public QFilter getSceSuerQfilter(IFormView view) {
        // Returns null, which adds no restriction, for a null, private, SECLEVEL_LN or 0 level;
        // for any other level it limits the user lookup to ids allowed at that level.
        IDataModel model = view.getModel();
        // 获取权限
        Long secLevel = getModelSecLevel(model);
        if (secLevel != null
                && !secLevel.equals(PositionManageConstants.SECLEVEL_PRIVATE)
                && !secLevel.equals(PositionManageConstants.SECLEVEL_LN)
                && !secLevel.equals(0L)) {
            List<Long> userIdList = getHasSecLevelUserLevel(secLevel);
            return new QFilter("id", "in", userIdList);
        }

        return null;
    }

    /**
     * 面试评价问卷 qfilter
     *
     * @param model 模型
     * @return qfilter
     */
    public QFilter getIntvevlqunrQfilter(IDataModel model) {
        // 获取需求 组织、类别、场景参数
        Object org = model.getValue("createorg");
        Object category = model.getValue("reccategory");
        Object scene = model.getValue("recruscene");
        logger.info("appendIntvevlqunrQfilters org: {}, category: {}, scene: {}", org, category, scene);
        // If org, category or scene is missing, the cFalse filter is returned instead of building
        // a partial one.
        if (org == null || category == null || scene == null) {
            return TSCQFilterUtils.cFalse();
        }
        // Starts from the base data filter for "tsrbd_intvevlqunr" scoped to the org's primary
        // key; a null result also yields the cFalse filter.
        QFilter filter = BaseDataServiceHelper.getBaseDataFilter("tsrbd_intvevlqunr", (Long) ((DynamicObject) org).getPkValue());
        if (filter == null) {
            return TSCQFilterUtils.cFalse();
        }
        // The conditions added below require evltype "2", a group equal to the demand category, a
        // matching or empty scene, and enable "1".
        filter.and(new QFilter("evltype", "=", "2"));
        filter.and(new QFilter("group", "=", ((DynamicObject) category).getPkValue()));
        // A questionnaire that has no scene passes for every scene, and one that has a scene
        // passes only when it matches the demand's scene.
        QFilter sceneFilter = new QFilter("recruscene.fbasedataid", "is null", null)
                .or(new QFilter("recruscene.fbasedataid", "=", ((DynamicObject) scene).getPkValue()));
        filter.and(sceneFilter);
        filter.and(new QFilter("enable", "=", "1"));
        return filter;
    }


    /**
     * 获取当前权限可用的用户
     *
     * @param secLevel 权限 id
     * @return 当前权限可用的用户
     */
    public List<Long> getHasSecLevelUserLevel(Long secLevel) {
        // Scans every security user and keeps only those whose status is "1".
        DynamicObject[] users = SecuserHelper.querySecUserInfoList();
        List<Long> userIdList = Lists.newArrayListWithExpectedSize(users.length);
        for (DynamicObject user : users) {
            String status = user.getString("status");
            if (HRStringUtils.equals(status, "1")) {
                DynamicObjectCollection levelentry = user.getDynamicObjectCollection("tsrbd_levelentry");
                // 权限id
                List<DynamicObject> dynList = levelentry.stream()
                        .filter(level -> PositionManageConstants.SECLEVEL_NUMBER.longValue() == level.getLong("functionlevel.id"))
                        .collect(Collectors.toList());
                for (DynamicObject dyn : dynList) {
                    Long secLevelId = dyn.getLong("userlevel.id");
                    // Compares level ids as numbers, so a higher id admits more users, and level 0
                    // is never counted. For example, with secLevel 30 a user entry at 20
                    // qualifies, while entries at 40 or 0 do not. A user is added once for each
                    // qualifying entry.
                    if (secLevel >= secLevelId && !secLevelId.equals(0L)) {
                        Long userId = user.getLong("userid.id");
                        userIdList.add(userId);
                    }
                }
            }
        }
        return userIdList;
    }

    /**
     * 设置默认权限
     *
     * @param model model
     */
    public void setSceLevel(IDataModel model) {

        // The default is applied only when security config is on for the page id mapped from
        // "tssrm_positionmanage", and only when secselect is empty, so an existing choice is kept.
        boolean flag = SecConfHelper.querySecurityConf(SecConfPageEnum.getPkIdByName("tssrm_positionmanage"));
        if (flag) {
            String seclevel = (String) model.getValue("secselect");
            if (HRStringUtils.isEmpty(seclevel)) {
                model.setValue("secselect", "1070_S");
            }

        }
    }

    /**
     * 设置待授权人
     *
     * @param model model
     */
    public void setDefPosPrin(IDataModel model) {
        // Returns if the field already has rows; a null or empty value falls through to the
        // default.
        Object value = model.getValue("posprin");

        if (!HRObjectUtils.isEmpty(value)) {
            DynamicObjectCollection posprin = (DynamicObjectCollection) value;
            if (posprin.size() != 0) {
                return;
            }
        }


        // The creator becomes the only pending authorizer, but only when the creator's source is
        // "HR"; otherwise the field stays empty.
        DynamicObject creator = (DynamicObject) model.getValue("creator");
        String source = creator.getString("source");
        if (HRStringUtils.equals(source, "HR")) {
            long creatorId = creator.getLong("id");
            model.setValue("posprin", new Object[]{creatorId});
        }
    }

    /**
     * Collects the row indexes whose mail status is "0" and those whose mail enable flag is "0",
     * then colors those cells in two separate columns. The index follows entry order; for example,
     * mail statuses [1, 0, 0] give mailStatusError [1, 2].
     */
    public void setEntryCellColor(IDataModel dataModel, IFormView view) {
        DynamicObjectCollection entryEntity = dataModel.getEntryEntity("entryentity");

        List<Integer> mailStatusError = Lists.newArrayListWithExpectedSize(entryEntity.size());
        List<Integer> statusError = Lists.newArrayListWithExpectedSize(entryEntity.size());

        int index = 0;
        for (DynamicObject dynamicObject : entryEntity) {
            String mailStatus = dynamicObject.getString("mailinfo.mailstatus");
            String enable = dynamicObject.getString("mailinfo.enable");
            if (HRStringUtils.equals(mailStatus, "0")) {
                mailStatusError.add(index);
            }
            if (HRStringUtils.equals(enable, "0")) {
                statusError.add(index);
            }
            index++;
        }

        // The grid is looked up only after the scan; if it is missing, no style is applied.
        EntryGrid entryGrid = view.getControl("entryentity");
        if (entryGrid == null) {
            return;
        }

        setCellStyle(entryGrid, "basedatapropfield", mailStatusError);
        setCellStyle(entryGrid, "basedatapropfield1", statusError);
    }

    /**
     * Builds one style per listed row, each with the same fixed foreground color, and applies them
     * all in a single call. An empty list passes an empty style list.
     */
    private void setCellStyle(EntryGrid entryGrid, String fieldKey, List<Integer> indexList) {
        List<CellStyle> cellStyleList = Lists.newArrayListWithExpectedSize(indexList.size());
        for (Integer rowIndex : indexList) {
            CellStyle cellStyle = new CellStyle();
            cellStyle.setFieldKey(fieldKey);
            cellStyle.setRow(rowIndex);
            cellStyle.setForeColor("#fb2323");
            cellStyleList.add(cellStyle);
        }

        entryGrid.setCellStyle(cellStyleList);
    }

    /**
     * 招聘类别变化
     *
     * @param recCategoryId 招聘类别 id
     * @param childView     招聘流程 招聘规则
     */
    public void recCategoryChanged(Long recCategoryId, IFormView childView, IDataModel model) {
        // Does nothing without a child view or when the category id is 0. The process is refreshed
        // before the rule, and the two steps do not depend on each other.
        if (childView == null || recCategoryId.equals(0L)) {
            return;
        }
        IDataModel childModel = childView.getModel();
        // 招聘流程
        recProcChange(recCategoryId, childModel, model);
        // 招聘规则
        ruleChange(recCategoryId, childModel, model);
    }

    /**
     * 招聘流程
     *
     * @param recCategoryId recCategoryId
     * @param model         子 model
     * @param parentModel   父 model
     */
    private void recProcChange(Long recCategoryId, IDataModel model, IDataModel parentModel) {
        // Queries the enabled processes of the category, narrowed by the "recruproc" filter that
        // generateQFilterMap builds from the parent model.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");

        QFilter groupFilter = new QFilter("group", "=", recCategoryId);
        QFilter enableFilter = new QFilter("enable", "=", "1");

        HashMap<String, QFilter> qFilterMap = PositionManageServiceHelper.generateQFilterMap(parentModel);

        DynamicObject[] recProcs = serviceHelper.query("id, isdefault", new QFilter[]{groupFilter, enableFilter, qFilterMap.get("recruproc")});

        Long recProcId = HistoryEntityUtils.getDynamicObjectFieldId(model.getDataEntity(), "recruproc");
        Long defaultId = 0L;
        // Returns as soon as the current process appears among the results, so a still-valid
        // choice is kept. Otherwise the last result marked default wins; for example, current 11
        // with results [12 default, 13] sets 12.
        for (DynamicObject recProc : recProcs) {
            Long id = recProc.getLong("id");
            // 原招聘流程仍可用则保留
            if (recProcId.equals(id)) {
                return;
            }
            boolean isdefault = recProc.getBoolean("isdefault");
            if (isdefault) {
                defaultId = id;
            }
        }

        // 否则设置为默认流程，无默认流程则清空
        if (defaultId.equals(0L)) {
            // With no default among the results, the process is cleared.
            model.setValue("recruproc", null);
        } else {
            model.setValue("recruproc", defaultId);
        }
    }

    /**
     * 招聘规则
     *
     * @param recCategoryId recCategoryId
     * @param model         子 model
     * @param parentModel   父 model
     */
    private void ruleChange(Long recCategoryId, IDataModel model, IDataModel parentModel) {
        // Keeps the current rule only if it is among the category's enabled rules, narrowed by the
        // parent model's "cfgresurule" filter; otherwise the rule is cleared. No default rule is
        // chosen.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_cfgresurule");
        QFilter categoryFilter = new QFilter("reccategory", "=", recCategoryId);
        QFilter enableFilter = new QFilter("enable", "=", "1");

        HashMap<String, QFilter> qFilterMap = PositionManageServiceHelper.generateQFilterMap(parentModel);

        DynamicObject[] rules = serviceHelper.query("id", new QFilter[]{categoryFilter, enableFilter, qFilterMap.get("cfgresurule")});
        Long ruleId = HistoryEntityUtils.getDynamicObjectFieldId(model.getDataEntity(), "cfgresurule");
        List<DynamicObject> collect = Arrays.stream(rules).filter(rule -> ruleId.equals(rule.getLong("id"))).collect(Collectors.toList());
        if (collect.size() == 0) {
            model.setValue("cfgresurule", null);
        }
    }

    public void setDefaultRecCategory(IFormView view) {

        // Reads the child page id that openPositionManagePage cached under this form id, so that
        // call must have run first for this view.
        String pageIdCache = view.getPageCache().get("tssrm_positionmanage");

        IFormView childView = view.getView(pageIdCache);

        Long recCategory = HistoryEntityUtils.getDynamicObjectFieldId(view.getModel().getDataEntity(), "reccategory");

        // Applies the demand's current category to the child view, which returns early when there
        // is no child view, then pushes the child's changes to the client.
        this.recCategoryChanged(recCategory, childView, view.getModel());

        view.sendFormAction(childView);
    }

    private Pair<Boolean, Boolean> getRewardRuleConf() {
        // Each config value is read as a string; Boolean.parseBoolean returns true only for "true"
        // in any case, and false for null.
        Boolean defaultSelect = Boolean.parseBoolean((String) BIZ_CONFIG.get("tsrbd_rewardruleconf","posdefaultselect"));
        Boolean allowUpdate = Boolean.parseBoolean((String) BIZ_CONFIG.get("tsrbd_rewardruleconf","allowupdateconf"));
        return Pair.of(defaultSelect,allowUpdate);
    }

    /**
     * An id of 0 marks a new demand, which takes its flags from current config and stores them on
     * the model. Statuses "B" and "E" reuse the stored flags without changing the checkbox value
     * and show the rule field only when the checkbox is set. Any other status hides both fields
     * when both flags are false and otherwise disables them.
     */
    public void showPosRewardRuleField(IFormView formView,String positionStatus){
        long posManageId = (long)formView.getModel().getValue("id");
        if (posManageId == 0L){

            Pair<Boolean, Boolean> rewardRuleConf = getRewardRuleConf();
            Boolean defaultSelect = rewardRuleConf.getLeft();
            Boolean allowUpdate = rewardRuleConf.getRight();

            setPosRuleField(formView,defaultSelect,allowUpdate,true);

            // Storing the flags means later opens read the demand's own flags rather than the
            // current config.
            formView.getModel().setValue("rewarddefaultconf",defaultSelect);
            formView.getModel().setValue("allowupdateconf",allowUpdate);

        }else if (HRStringUtils.equals(positionStatus,"B") || HRStringUtils.equals(positionStatus,"E")){
            DynamicObject manageInfo = formView.getModel().getDataEntity();
            Boolean defaultSelect = manageInfo.getBoolean("rewarddefaultconf");
            Boolean allowUpdate = manageInfo.getBoolean("allowupdateconf");

            setPosRuleField(formView,defaultSelect,allowUpdate,false);

            boolean useRewardRule =  (boolean)formView.getModel().getValue("userewardrule");

            formView.setVisible(useRewardRule,new String[]{"rewardrule"});
        }else {
            DynamicObject manageInfo = formView.getModel().getDataEntity();

            Boolean defaultSelect = manageInfo.getBoolean("rewarddefaultconf");
            Boolean allowUpdate = manageInfo.getBoolean("allowupdateconf");

            if (!defaultSelect && !allowUpdate){
                formView.setVisible(Boolean.FALSE,new String[]{"userewardrule","rewardrule"});
            }else {
                formView.setEnable(Boolean.FALSE,new String[]{"rewardrule","userewardrule"});
            }
        }
    }

    /**
     * Handles each of the four flag combinations. isAdd only decides whether the checkbox gets its
     * default of true and whether the rule field is hidden in the not-default, updatable case. The
     * fields are disabled or hidden whether or not the demand is new.
     */
    private void setPosRuleField(IFormView formView,Boolean defaultSelect,Boolean allowUpdate,boolean isAdd){
        if (!defaultSelect && allowUpdate){
            //不默认选中 且 允许更改就不设置值
            if (isAdd){
                formView.setVisible(Boolean.FALSE,new String[]{"rewardrule"});
            }
        }else if (defaultSelect && !allowUpdate){
            if (isAdd){
                formView.getModel().setValue("userewardrule",true);
            }
            formView.setEnable(Boolean.FALSE,new String[]{"userewardrule"});
        }else if (defaultSelect && allowUpdate){
            if (isAdd){
                formView.getModel().setValue("userewardrule",true);
            }
        }else {     //默认不选中 且 不允许更改
            formView.setVisible(Boolean.FALSE,new String[]{"userewardrule","rewardrule"});
        }

        // Whatever the flags are, the rule field is disabled while no process is set.
        DynamicObject recProc = (DynamicObject)formView.getModel().getValue("recruproc");
        if (HRObjectUtils.isEmpty(recProc)){        //招聘流程为空则奖金规则不可用
            formView.setEnable(Boolean.FALSE,new String[]{"rewardrule"});
        }
    }

    public Long getPositionId(IFormView formView){
        // Reads the position value the same way as getModelSecLevel: a DynamicObject gives its id,
        // a Long is used as is, and null stays null.
        Object position = formView.getModel().getValue("position");

        Long positionId;
        if (position instanceof DynamicObject) {
            positionId = ((DynamicObject)position).getLong("id");
        } else {
            positionId = (Long)position;
        }

        return positionId;
    }

}
