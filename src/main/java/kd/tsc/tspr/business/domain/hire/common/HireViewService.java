/*
 * Static helpers behind the hire-processing forms: they fill an application-file bubble view with
 * embedded sub-forms (header, résumé, original résumé preview, interview assessment, screening
 * feedback, related application lists), build the hire-status combo and hide flex panels, check
 * entry rows and permissions with tip or error notifications, load the hire record behind a
 * workflow page, copy field values between hire records, and format empty list cells. The class
 * holds no mutable state; only string constants and a logger are shared. Sub-forms are embedded
 * with ShowType.InContainer into the container key given. openInvalidOrCancelOrInProcess and
 * openFinish expect the current view to have been opened with an "appFileId" custom parameter.
 */
package kd.tsc.tspr.business.domain.hire.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.form.AppFileFormHelper;
import kd.tsc.tspr.business.domain.hire.jobrank.HireJobRankKDStringHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;

public class HireViewService {

    private static final Log logger = LogFactory.getLog(HireViewService.class);

    /**
     * Container key on the bubble view that AppFileFormHelper.showAppFileHeaderForm fills in
     * initHead.
     */
    private static final String KEY_HEAD_LAP = "head_lap";

    /* 人员信息 */
    private static final String KEY_APPRESUME = "appresume";

    /* 原始简历 */
    private static final String KEY_ORIRESUME = "oriresume";

    /* 筛选评价 */
    private static final String KEY_EVINFO = "evinfo";

    /* 空值关键字 */
    private static final String NULL_KEY_WORD = "hirenullkeyword";

    /* 空数据 */
    private static final String EMPTY_KEY_WORD = "- -";

    /**
     * Container key that initHireRecommend loads the other-application list into.
     */
    private static final String KEY_PANEL_HIRERECOMMEND = "panel_hirerecommend";

    /**
     * 从源实体中拿到附件给view的附件面板进行赋值
     */
    public static void attachFileFromEntityToView(String sourceEntity, Object pkId, String sourceControlKey, IFormView targetView, String targetControlKey) {

        // Attachments are read by the source entity number, primary key and attachment control
        // key. targetControlKey must name an AttachmentPanel on targetView, because the generic
        // getControl result is assigned to that type.
        List<Map<String, Object>> sourceAttachments = AttachmentServiceHelper.getAttachments(sourceEntity, pkId, sourceControlKey);
        AttachmentPanel attachmentPanel = targetView.getControl(targetControlKey);
        attachmentPanel.bindData(sourceAttachments);
    }

    /**
     * 获取录用处理申请单据关联的申请单
     *
     * @param dataModel
     * @return Long
     */
    public static Long getAppFileInHireModel(IDataModel dataModel) {

        Long appFileId = null;

        // Returns null when the model's "appfile" reference is empty, so callers must handle a
        // null id.
        DynamicObject appFileDy = (DynamicObject) dataModel.getValue("appfile");
        if (appFileDy != null) {
            appFileId = appFileDy.getLong("id");
        }

        return appFileId;
    }

    /**
     * 获取录用处理批量处理单据关联的申请单
     *
     * @param dataModel
     * @param entryKey
     * @return List<Long>
     */
    public static List<Long> getAppFileInHireModel(IDataModel dataModel, String entryKey) {

        // Rows whose "appfile" is empty are skipped, so the list can be shorter than the entry. It
        // can also hold the same id twice if two rows point at one application, and an empty entry
        // yields an empty list.
        DynamicObjectCollection entryData = dataModel.getEntryEntity(entryKey);
        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(entryData.size());

        for (DynamicObject entryDatum : entryData) {
            DynamicObject appFileDy = entryDatum.getDynamicObject("appfile");
            if (appFileDy != null) {
                appFileIds.add(appFileDy.getLong("id"));
            }
        }

        return appFileIds;
    }

    /**
     * 初始化申请单页面对于录用处理的状态筛选
     *
     * @param entity
     * @param formView
     * @param dataModel
     * @param appFileId
     * @param unComKeySelect
     * @param comKeySelect
     * @return Boolean
     */
    public static Boolean initHireSelectInAppFile(
            String entity,
            IFormView formView,
            IDataModel dataModel,
            Long appFileId,
            String unComKeySelect,
            String comKeySelect) {

        boolean result = Boolean.FALSE;

        // The map holds a count of hire records per handle status for this application. The code
        // reads the four status codes S, I, A and C and expects each key to be present, since
        // every count is compared with equals.
        Map<String, Integer> handleStatusNumByHire = HireDataHelper.getHandleStatusNumByHire(entity, appFileId);
        List<ComboItem> comboItems = Lists.newArrayListWithExpectedSize(3);

        Integer numS = handleStatusNumByHire.get("S");
        Integer numI = handleStatusNumByHire.get("I");
        Integer numA = handleStatusNumByHire.get("A");
        Integer numC = handleStatusNumByHire.get("C");

        if (!numS.equals(0)) {
            String status = String.format(Locale.ROOT, HireCommonKDStringHelper.statusS(), numS);
            comboItems.add(genStatusComboItem(status, "S"));
        }
        if (!numI.equals(0)) {
            String status = String.format(Locale.ROOT, HireCommonKDStringHelper.statusI(), numI);
            comboItems.add(genStatusComboItem(status, "I"));
            result = Boolean.TRUE;
        }
        if (!numA.equals(0)) {
            String status = String.format(Locale.ROOT, HireCommonKDStringHelper.statusA(), numA);
            comboItems.add(genStatusComboItem(status, "A"));
        }
        if (!numC.equals(0)) {
            String status = String.format(Locale.ROOT, HireCommonKDStringHelper.statusC(), numC);
            comboItems.add(genStatusComboItem(status, "C"));
        }

        // 如果面板下拉框无值
        if (comboItems.size() == 0) {
            // When every count is zero, null is returned and no combo is touched, which gives
            // callers a third state apart from true and false.
            return null;
        }

        String controlKey = result ? unComKeySelect : comKeySelect;
        ComboEdit comboEdit = (ComboEdit) formView.getControl(controlKey);
        comboEdit.setComboItems(comboItems);
        if (!comboItems.isEmpty()) {
            dataModel.setValue(controlKey, comboItems.get(0).getValue());
        }

        return result;
    }

    /**
     * 将不在处理流程中的handleFlex设置为不可见
     */
    public static void setVisble(IFormView formView, Boolean isInProcess, String unComHireFlex, String comHireFlex) {
        // The three values match what initHireSelectInAppFile returns. A null isInProcess hides
        // both flexes. True hides only the completed flex and false hides only the uncompleted
        // one, leaving the other flex untouched.
        if (isInProcess == null) {
            setVisble(formView, unComHireFlex);
            setVisble(formView, comHireFlex);
            return;
        }
        String hireSalaryFlex = isInProcess ? comHireFlex : unComHireFlex;
        setVisble(formView, hireSalaryFlex);
    }

    public static void setVisble(IFormView formView, String hireFlex) {
        Map<String, Object> data = Maps.newHashMap();
        // Hiding is done through control metadata: the "vi" attribute, set to false, is pushed
        // with updateControlMetadata for the given key.
        data.put("vi", Boolean.FALSE);
        formView.updateControlMetadata(hireFlex, data);
    }

    /**
     * 获取下拉框值的辅助方法
     */
    private static ComboItem genStatusComboItem(String status, String val) {

        // The status code becomes the item value, and that is what initHireSelectInAppFile stores
        // with dataModel.setValue when it preselects the first item.
        ComboItem comboItem = new ComboItem();
        comboItem.setCaption(new LocaleString(status));
        comboItem.setValue(val);

        return comboItem;
    }

    /**
     * 初始化申请单的头部信息方法
     *
     * @param appFileId 申请单id
     * @param iFormView 申请单气泡界面
     */
    public static void initHead(Long appFileId, IFormView iFormView) {
        // The header form is rendered into the KEY_HEAD_LAP container of the given view for this
        // application id.
        AppFileFormHelper.showAppFileHeaderForm(iFormView, appFileId, KEY_HEAD_LAP, null);
    }

    /**
     * 初始化人员简历相关信息
     *
     * @param appFileId 申请单id
     * @param iFormView 申请单气泡界面
     */
    public static void showAppResPage(Long appFileId, IFormView iFormView) {
        // The application is loaded through the cached helper for "tspr_appfile". If it has no
        // "appres" reference, nothing is shown and the original-résumé panel keeps its current
        // visibility.
        DynamicObject appFileDyn = ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile")
                .loadSingle(appFileId);
        DynamicObject appRes = appFileDyn.getDynamicObject("appres");
        if (appRes != null) {
            // The résumé opens read-only (VIEW) in the layout form "tstpm_srrsm_layout", keyed by
            // the résumé's primary key and embedded in the KEY_APPRESUME container.
            BaseShowParameter appResShowParameter = new BaseShowParameter();
            appResShowParameter.setPkId(appRes.getPkValue());
            appResShowParameter.setFormId("tstpm_srrsm_layout");
            OperationStatus status = OperationStatus.VIEW;
            appResShowParameter.setStatus(status);
            appResShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            appResShowParameter.setSendToClient(true);
            appResShowParameter.getOpenStyle().setTargetKey(KEY_APPRESUME);
            iFormView.showForm(appResShowParameter);

            // 初始化原始简历提供预览
            String originResUrl = appRes.getString("resumestoadd");
            // A non-empty "resumestoadd" value shows the preview panel and passes the value on as
            // the file path. Otherwise the panel is hidden, so no empty container remains.
            if (HRStringUtils.isNotEmpty(originResUrl)) {
                iFormView.setVisible(Boolean.TRUE, KEY_ORIRESUME);
                previewOriginalResume(originResUrl, iFormView);
            } else {
                iFormView.setVisible(Boolean.FALSE, KEY_ORIRESUME);
            }
        }
    }

    /**
     * 预览原始简历
     */
    public static void previewOriginalResume(String filePath, IFormView iFormView) {
        // The path reaches the "tssrm_originalresume" form as the "resumestoadd" custom parameter.
        // The form is embedded in the KEY_ORIRESUME container, the same panel that showAppResPage
        // toggles.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(KEY_ORIRESUME);
        showParameter.setSendToClient(true);
        showParameter.setFormId("tssrm_originalresume");
        showParameter.setCustomParam("resumestoadd", filePath);
        iFormView.showForm(showParameter);
    }

    /**
     * 初始化面评信息
     *
     * @param appFileId 申请单id
     * @param iFormView 申请单气泡界面
     */
    public static void initInterviewAssess(long appFileId, IFormView iFormView) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tssrm_assessment");
        // The id is passed as a String under "applicationid", whereas initFilterFeedback passes
        // the raw long under "appFileId". Each receiving form therefore sees a different parameter
        // name and type.
        showParameter.setCustomParam("applicationid", String.valueOf(appFileId));
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("panel_interview");
        showParameter.setSendToClient(true);
        showParameter.setStatus(OperationStatus.VIEW);
        iFormView.showForm(showParameter);
    }

    /**
     * 初始化筛选评价信息
     *
     * @param appFileId 申请单id
     * @param iFormView 申请单气泡界面
     */
    public static void initFilterFeedback(long appFileId, IFormView iFormView) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsivp_rsmfl_feedbacklist");
        // The long id is boxed into the custom parameter as is, and the feedback list opens in
        // VIEW status inside the KEY_EVINFO container.
        showParameter.setCustomParam("appFileId", appFileId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setTargetKey(KEY_EVINFO);
        iFormView.showForm(showParameter);
    }

    /**
     * 获取候选人合计对于该岗位的多人录用信息
     *
     * @param appFileId    申请单id
     * @param iFormView    申请单气泡界面
     * @param openFormId   气泡界面id
     */
    public static void initHireRecommend(long appFileId, IFormView iFormView, String openFormId) {

        // The single parameter carries the application id to the "tssrm_otherappfilelist" list.
        // FormShowHelper builds that list for the KEY_PANEL_HIRERECOMMEND container, with
        // openFormId as its third argument.
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(1);
        params.put("appFileId", appFileId);

        ListShowParameter recommendForm = FormShowHelper.createListFormShowParameter("tssrm_otherappfilelist",
                KEY_PANEL_HIRERECOMMEND, openFormId, ShowType.InContainer, params);

        iFormView.showForm(recommendForm);
    }

    /**
     * 打开申请单气泡界面中的未完成录用列表, 页面逻辑
     *
     * @param iFormView      申请单气泡界面
     * @param entity         实体id
     * @param val            前端传回的状态值
     * @param key            view上的key
     */
    public static void openInvalidOrCancelOrInProcess(IFormView iFormView,
                                                      String entity,
                                                      String val,
                                                      String key) {

        if ("A".equals(val) || "C".equals(val) || "I".equals(val)) {

            // The application id is read from the bubble view's own show parameter, so the view
            // must have been opened with an "appFileId" custom parameter of type Long.
            Long appFileId = (Long) iFormView.getFormShowParameter().getCustomParam("appFileId");
            // 动态表单参数
            Map<String, Object> openParam = Maps.newHashMapWithExpectedSize(1);
            // Both the chosen status and the application id go to the same
            // "tssrm_otherappfilelist" list that initHireRecommend uses. The two calls differ only
            // by the extra handlestatus parameter and the container key.
            openParam.put("handlestatus", val);
            openParam.put("appFileId", appFileId);

            // 如果是动态的, 跳转列表页面
            ListShowParameter jobRankForm = FormShowHelper.createListFormShowParameter("tssrm_otherappfilelist",
                    key, entity, ShowType.InContainer, openParam);

            iFormView.showForm(jobRankForm);
        }
    }

    /**
     * 打开申请单气泡界面中的提交录用列表, 页面逻辑
     *
     * @param iFormView      申请单气泡界面
     * @param entity         实体id
     * @param viewEntity     view实体id
     * @param val            前端传回的状态值
     * @param key            view上的key
     */
    public static void openFinish(IFormView iFormView,
                                  String entity,
                                  String viewEntity,
                                  String val,
                                  String key) {
        // The show parameter is built before the lookup, but showForm runs only when a hire record
        // exists for the application and its handlestatus is "S". Otherwise the view is left
        // unchanged.
        if ("S".equals(val)) {
            // 如果是静态的, 跳转录用处理申请单
            BaseShowParameter hireForm = FormShowHelper.createBaseFormShowParameter(viewEntity, key,
                    ShowType.InContainer, Collections.emptyMap());
            Long appFileId = (Long) iFormView.getFormShowParameter().getCustomParam("appFileId");
            // The result map is keyed by application id, so looking up the same id gives the
            // record, or null when there is none.
            Map<Long, DynamicObject> successHireDyn = HireDataHelper.getSuccessHireDyn(entity, Collections.singletonList(appFileId));
            DynamicObject successHireDy = successHireDyn.get(appFileId);
            if (successHireDy != null && HRStringUtils.equals("S", successHireDy.getString("handlestatus"))) {
                hireForm.setPkId(successHireDy.getPkValue());
                hireForm.setStatus(OperationStatus.VIEW);
                iFormView.showForm(hireForm);
            }
        }
    }

    /**
     * 校验分录实体是否为空
     *
     * @param formView  表单模型
     * @param entryData 录用通知信息集合
     * @return boolean
     */
    public static boolean verifyExistAppFileVal(IFormView formView, DynamicObjectCollection entryData) {

        // A null collection and any row without "appfile" both show the missing-application tip
        // and return false, stopping at the first bad row. An empty collection passes.
        if (entryData == null) {
            formView.showTipNotification(HireCommonKDStringHelper.missAppFile());
            return false;
        }
        for (DynamicObject entryDatum : entryData) {
            DynamicObject appFile = (DynamicObject) entryDatum.get("appfile");
            if (appFile == null) {
                formView.showTipNotification(HireCommonKDStringHelper.missAppFile());
                return false;
            }
        }
        return true;
    }

    /**
     * 校验录用处理人是否为空
     *
     * @param formView  表单模型
     * @param entryData 录用处理信息
     * @return boolean
     */
    public static boolean verifyEntryHandlerVal(IFormView formView, DynamicObjectCollection entryData) {

        // Unlike verifyExistAppFileVal, a null collection returns false with no tip. Rows without
        // an application are ignored, and the first row that has an application but no
        // "personhandler" shows the missing-handler tip and fails.
        if (entryData == null) {
            return false;
        }
        for (DynamicObject entryDatum : entryData) {
            DynamicObject appFile = (DynamicObject) entryDatum.get("appfile");
            DynamicObject handler = (DynamicObject) entryDatum.get("personhandler");
            if (appFile != null && handler == null) {
                String msg = HireCommonKDStringHelper.missHandler();
                formView.showTipNotification(msg);
                return false;
            }
        }
        return true;
    }

    /**
     * 在工作流节点中获取录用处理单信息
     *
     * @param formView 表单模型
     * @param entity   实体id
     * @return DynamicObject
     */
    public static DynamicObject getHireDyInWorkFlow(IFormView formView, String entity) {
        // Without a "taskId" custom parameter, the primary key is taken from the show parameter,
        // which must then be a BillShowParameter. With one, the task instance record in
        // "wf_hitaskinst" is loaded and its "businesskey" field supplies the key.
        Long taskId = (Long) formView.getFormShowParameter().getCustomParam("taskId");
        Long pkId = null;
        if (taskId == null) {
            // 流程中入口
            pkId = (Long) ((BillShowParameter) formView.getFormShowParameter()).getPkId();
        } else {
            // 办理中入口
            pkId = ServiceHelperCache.getHrBaseServiceHelper("wf_hitaskinst").queryOne(taskId).getLong("businesskey");
        }

        // The resolved key is loaded from the given entity through the cached helper.
        return ServiceHelperCache.getHrBaseServiceHelper(entity).loadSingle(pkId);
    }

    /**
     * 根据忽略字段将源录用处理单据的值拷贝给目标录用处理单据
     *
     * @param sourceDy     源单据
     * @param dataModel    目标表单模型
     * @param ignoreKeys   忽略的字段
     * @param transKeyMap  字段适配器
     */
    public static void copyHireDyToTargetView(DynamicObject sourceDy,
                                              IDataModel dataModel,
                                              Set<String> ignoreKeys,
                                              Map<String, String> transKeyMap) {
        // A null source leaves the model unchanged. Passing the model's own data entity as the
        // source throws KDBizException instead of copying a record onto itself.
        if (sourceDy == null) {
            return;
        }
        DynamicObject dataEntity = dataModel.getDataEntity();
        if (sourceDy == dataEntity) {
            throw new KDBizException(HireCommonKDStringHelper.canNotSameClass());
        }

        // 原录用处理单当前的所有可用的字段
        DataEntityPropertyCollection sourceDpc = sourceDy.getDataEntityType().getProperties();
        // Each side yields two name sets: the properties of the runtime entity type, and the
        // fields of the entity type re-read from EntityMetadataCache by name. A field is copied by
        // name only when it appears in all four sets and is not in ignoreKeys.
        Set<String> sourceDpcSet = sourceDpc.stream()
                .map(IMetadata::getName)
                .collect(Collectors.toSet());
        Set<String> sourceAllFields = EntityMetadataCache.getDataEntityType(sourceDy.getDataEntityType().getName())
                .getAllFields().keySet();

        // 目标录用处理单据的所有可用的字段
        IDataEntityType targetEntityType = dataModel.getDataEntity().getDataEntityType();
        Set<String> targetAllFields = EntityMetadataCache.getDataEntityType(targetEntityType.getName())
                .getAllFields().keySet();
        Set<String> targetDpcSet = targetEntityType.getProperties().stream()
                .map(IMetadata::getName)
                .collect(Collectors.toSet());

        // 处理前端共有字段
        for (String hireField : sourceAllFields) {
            // "basicwage" has a special rule: when it is not ignored and the source value is empty
            // or zero, it is skipped and the target keeps its own wage. For example, a source wage
            // of 0.00 leaves a target wage of 5000 unchanged, while a source wage of 6000
            // overwrites it.
            if (HRStringUtils.equals("basicwage", hireField) && !ignoreKeys.contains(hireField)) {
                BigDecimal basicWage = sourceDy.getBigDecimal(hireField);
                if (HRObjectUtils.isEmpty(basicWage) || basicWage.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
            }
            if (targetAllFields.contains(hireField) && sourceDpcSet.contains(hireField) && targetDpcSet.contains(hireField) && !ignoreKeys.contains(hireField)) {
                dataModel.setValue(hireField, sourceDy.get(hireField));
            }
        }

        // The mapped pairs run after the same-name copy, so a mapped target key overrides a value
        // copied by name. This pass checks only the metadata field sets and ignoreKeys (by source
        // key) and applies no basicwage rule.
        transKeyMap.forEach(((sourceKey, targetKey) -> {
            if (sourceAllFields.contains(sourceKey) && targetAllFields.contains(targetKey) && !ignoreKeys.contains(sourceKey)) {
                dataModel.setValue(targetKey, sourceDy.get(sourceKey));
            }
        }));
    }

    /**
     * 列表字段值空数据进行处理
     * @param event
     * @param handleKeyWord
     * @param handleEmptyWord
     */
    public static void packageDataForNull(PackageDataEvent event, Set<String> handleKeyWord,
                                          Set<String> handleEmptyWord) {

        // The event source is cast to AbstractColumnDesc, so the method expects list-column
        // packaging events. The column's field key decides which replacement applies.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String fieldKey = columnDesc.getFieldKey();

        Object val = event.getFormatValue();
        // A real cell value equal to the placeholder keyword is only logged as an error, with the
        // keyword inserted into the message. Processing continues and the value is left as is.
        if (val != null && NULL_KEY_WORD.equals(val.toString())) {
            String exceptionMsg = String.format(Locale.ROOT, HireJobRankKDStringHelper.keyWordException(), NULL_KEY_WORD);
            KDBizException exception = new KDBizException(exceptionMsg);
            logger.error(exceptionMsg, exception);
        }
        // 先处理空数据字段
        if (val == null || HRStringUtils.isEmpty(val.toString())) {
            // Only null or empty formatted values are replaced. A field listed in both sets ends
            // up with "- -", because the second assignment overwrites the keyword.
            if (handleKeyWord.contains(fieldKey)) {
                // 关键字字段直接赋值关键字
                event.setFormatValue(NULL_KEY_WORD);
            }
            if (handleEmptyWord.contains(fieldKey)) {
                // - - 字段直接塞入 - -
                event.setFormatValue(EMPTY_KEY_WORD);
            }
        }
    }

    /**
     * 根据权限集合验证当前申请单及是否有影响
     *
     * @param clickKey 点击的按钮key
     * @param appFileIds 申请单id集合
     * @param formView 表单模型
     * @param add 添加
     * @param edit 编辑
     * @param view 查看
     * @return boolean
     */
    public static boolean verifyPerm(String clickKey, List<Long> appFileIds, IFormView formView, Set<String> add, Set<String> edit, Set<String> view) {
        // Each set lists the button keys that need one permission. A key can appear in several
        // sets, and each matching set adds its own check result under "add", "edit" or "view" for
        // handleShowMsg. A key found in none of the sets yields an empty map and therefore true.
        Map<String, Boolean> verifyAll = Maps.newHashMapWithExpectedSize(3);
        if (add.contains(clickKey)) {
            // 验证新增录用权限
            verifyAll.put("add", HireService.verifyHirePerm(appFileIds, "47156aff000000ac"));
        }
        if (edit.contains(clickKey)) {
            // 验证编辑录用权限
            verifyAll.put("edit", HireService.verifyHirePerm(appFileIds, "4715a0df000000ac"));
        }
        if (view.contains((clickKey))) {
            // 验证查询录用权限
            verifyAll.put("view", HireService.verifyHirePerm(appFileIds, "47150e89000000ac"));
        }
        return handleShowMsg(verifyAll, formView);
    }


    /**
     * 验证单个申请单是否有编辑或查看权限
     * @param appFileId
     * @return 权限值
     */
    public static String verifyPerm(Long appFileId){
        // Both checks run on the single-id list and their tokens are concatenated: edit only gives
        // "EDIT", view only gives "VIEW", both give "EDITVIEW", and neither gives an empty string.
        List<Long> appFileIdList = Collections.singletonList(appFileId);
        //验证修改权限
        boolean editPerm = HireService.verifyHirePerm(appFileIdList, "4715a0df000000ac");
        String perValue="";
        if(editPerm){
            perValue+="EDIT";
        }
        //验证查看权限
        boolean viewPerm = HireService.verifyHirePerm(appFileIdList, "47150e89000000ac");
        if(viewPerm){
            perValue+="VIEW";
        }
        return perValue;
    }


    /**
     * 把权限验证结果进行判断并显示结果
     *
     */
    private static boolean handleShowMsg(Map<String, Boolean> verifyAll, IFormView formView) {
        // Keys absent from the map come back null, which Boolean.FALSE.equals treats as passed.
        // Each failed check shows its own error notification, so up to three can appear, and any
        // failure makes the result false.
        Boolean add = verifyAll.get("add");
        Boolean edit = verifyAll.get("edit");
        Boolean view = verifyAll.get("view");

        boolean result = true;
        if (Boolean.FALSE.equals(add)) {
            formView.showErrorNotification(HireCommonKDStringHelper.verifyAppFilePermAdd());
            result = false;
        }
        if (Boolean.FALSE.equals(edit)) {
            formView.showErrorNotification(HireCommonKDStringHelper.verifyAppFilePermEdit());
            result = false;
        }
        if (Boolean.FALSE.equals(view)) {
            formView.showErrorNotification(HireCommonKDStringHelper.verifyAppFilePermView());
            result = false;
        }
        return result;
    }
}
