/*
 * Opens and toggles the tabs of an application-file detail page. Each public method builds a show
 * parameter for a child form, embeds it InContainer at a target control key, and passes the file
 * id or a related record as custom parameters. Tab visibility is set from whether backing data
 * exists, checked through HRBaseServiceHelper queries, the exam and background-survey domain
 * services, or a dispatched offer service, so a tab with nothing to show is hidden. Some methods
 * put the embedded page id in a page cache so the caller can find that child view later. The
 * methods share no state beyond the logger and the SUB_VIEW_STATUS key, so each tab can be
 * initialised on its own.
 */
package kd.tsc.tspr.business.domain.appfile.form;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tspr.business.domain.bgsurvey.service.BackgroundSurveyDomainService;
import kd.tsc.tspr.business.domain.exam.service.ExamDomainService;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tspr.common.constants.appfile.AppFileTabEnum;
import kd.tsc.tspr.common.constants.label.AppfileLabelShowParam;
import kd.tsc.tsrbd.business.domain.perm.PermissionHelper;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbs.business.domain.rsm.common.RsmCommonService;

import org.apache.commons.collections.CollectionUtils;

/**
 *
 * @Description 应聘档案页签助手类
 */
public class AppFileTabHelper {

    private static final Log LOG = LogFactory.getLog(AppFileTabHelper.class);

    /**
     * Custom-parameter key under which child forms receive the sub-view OperationStatus as its
     * value; initInterviewAssess and initFilterFeedback both use it.
     */
    private static final String SUB_VIEW_STATUS = "subViewStatus";

    /**
     * Delegates to the singleton RsmCommonService; isSkipCheckPerm is passed through so the caller
     * decides whether the resume preview checks permissions.
     */
    public static void previewOriginalResume(Object appFileId, String originFlex, DynamicObject appRes, String targetKey, IFormView view, boolean isSkipCheckPerm) {
        RsmCommonService.getInstance().previewOriginalResume(appFileId, originFlex, appRes, targetKey, view, isSkipCheckPerm);
    }

    /**
     * Embeds the resume layout form for appRes at targetKey in the given status. The close
     * callback is registered on the plugin with action id "tstpm_srrsm", so the plugin's close
     * handler receives that id. The page id is read after showForm and stored under cacheKey, so
     * later calls can look the embedded view up by that key.
     */
    public static void showAppResPage(String targetKey, String cacheKey, AbstractFormPlugin plugin, DynamicObject appRes, OperationStatus subViewStatus) {
        BaseShowParameter appResShowParameter = new BaseShowParameter();
        appResShowParameter.setPkId(appRes.getPkValue());
        appResShowParameter.setFormId("tstpm_srrsm_layout");
        appResShowParameter.setStatus(subViewStatus);
        appResShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        appResShowParameter.setSendToClient(true);
        appResShowParameter.getOpenStyle().setTargetKey(targetKey);
        appResShowParameter.setCloseCallBack(new CloseCallBack(plugin, "tstpm_srrsm"));
        plugin.getView().showForm(appResShowParameter);
        plugin.getPageCache().put(cacheKey, appResShowParameter.getPageId());
    }

    /**
     * Same as the other overload, but the form id is supplied by the caller instead of the fixed
     * resume layout form. The close-callback id stays "tstpm_srrsm", so one close handler serves
     * both overloads.
     */
    public static void showAppResPage(String targetKey, String cacheKey, AbstractFormPlugin plugin, DynamicObject appRes, OperationStatus subViewStatus, String formId) {
        BaseShowParameter appResShowParameter = new BaseShowParameter();
        appResShowParameter.setPkId(appRes.getPkValue());
        appResShowParameter.setFormId(formId);
        appResShowParameter.setStatus(subViewStatus);
        appResShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        appResShowParameter.setSendToClient(true);
        appResShowParameter.getOpenStyle().setTargetKey(targetKey);
        appResShowParameter.setCloseCallBack(new CloseCallBack(plugin, "tstpm_srrsm"));
        plugin.getView().showForm(appResShowParameter);
        plugin.getPageCache().put(cacheKey, appResShowParameter.getPageId());
    }

    /**
     * Shows the written-exam list only when ExamDomainService reports written-exam data for this
     * file; otherwise the tab is hidden and no form is loaded. The list container and filter
     * parameter come from openTabForm.
     */
    public static void showExamWrittenTab(Long appFileId, String targetKey, IFormView view, OperationStatus subViewStatus) {
        if (ExamDomainService.existWrittenDataByAppFileId(appFileId)) {
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId("tssrm_examwritten");
            openTabForm(appFileId, targetKey, view, subViewStatus, listShowParameter);
        } else {
            view.setVisible(Boolean.FALSE, new String[]{targetKey});
        }
    }

    /**
     * Mirrors showExamWrittenTab for examination data: the bill form differs, and the existence
     * check goes through existExaminationDataByAppFileId.
     */
    public static void showExaminationTab(Long appFileId,String targetKey, IFormView view, OperationStatus subViewStatus) {
        if (ExamDomainService.existExaminationDataByAppFileId(appFileId)) {
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId("tssrm_examination");
            openTabForm(appFileId, targetKey, view, subViewStatus, listShowParameter);
        } else {
            view.setVisible(Boolean.FALSE, new String[]{targetKey});
        }
    }

    /**
     * Shared tail of the two exam tabs. The caller has already set the bill form id, and this
     * method adds the common list form, the appFileId filter parameter and the container target.
     * It makes the tab visible only after showForm, so a tab whose caller found no data is never
     * shown here.
     */
    private static void openTabForm(Long appFileId, String targetKey, IFormView view, OperationStatus subViewStatus, ListShowParameter listShowParameter) {
        listShowParameter.setFormId("tssrm_otherappfilelist");
        listShowParameter.setCustomParam("appFileId", appFileId);
        listShowParameter.setStatus(subViewStatus);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.setSendToClient(true);
        listShowParameter.getOpenStyle().setTargetKey(targetKey);
        view.showForm(listShowParameter);
        view.setVisible(Boolean.TRUE, new String[]{targetKey});
    }

    /**
     * The tab is visible when the file has either an interview arrangement or a resume-filter
     * record. For example, a file with only a screening record still shows the tab and loads both
     * child forms. When neither exists, nothing is queried or embedded beyond the two existence
     * checks.
     */
    public static void initAssessTab(String tabKey, String intvTargetKey, String filterTargetKey, Long appFileId, IFormView view, OperationStatus subViewStatus) {
        //面试评估
        Boolean isShowAssessTab = (hasIntvData(appFileId) || hasFilterData(appFileId));
        view.setVisible(isShowAssessTab, new String[]{tabKey});
        if (isShowAssessTab) {
            initInterviewAssess(intvTargetKey, appFileId, view, subViewStatus);
            initFilterFeedback(filterTargetKey, appFileId, view, subViewStatus);
        }
    }


    /**
     * Embeds the assessment form. The file id is passed as a String under "applicationid", and the
     * sub-view status is passed only as a custom parameter value, not through setStatus, so the
     * child form must read SUB_VIEW_STATUS itself.
     */
    public static void initInterviewAssess(String targetKey, long appFileId, IFormView view, OperationStatus subViewStatus) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tssrm_assessment");
        showParameter.setCustomParam("applicationid", String.valueOf(appFileId));
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        //子视图状态
        showParameter.setCustomParam(SUB_VIEW_STATUS, subViewStatus.getValue());
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setSendToClient(true);
        view.showForm(showParameter);
    }

    /**
     * Previews the attachment of the newest interview evaluation for this file. If any step finds
     * nothing (no evaluation, no attachment, or an empty relative URL), the method returns early
     * after hiding the preview panels and showing the empty-state panels.
     */
    public static void initInterviewAssessTab(String targetKey, long appFileId, IFormView view, boolean isSkipCheckPerm) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_intveval");
        //按应聘档案查询
        QFilter qFilter = new QFilter("appfile.id", "in", appFileId);
        // Sorting by createtime descending makes index 0 the most recent evaluation; older ones
        // are ignored.
        DynamicObject[] interassDys = serviceHelper.query(new QFilter[]{qFilter}, "createtime desc");
        if (HRArrayUtils.isEmpty(interassDys)) {
            view.setVisible(Boolean.FALSE, new String[]{"panel_interview", "evalflex"});
            view.setVisible(Boolean.TRUE, new String[]{"nointerassflex", "noevalletter"});
            return;
        }
        //获取最新的面试评估信息_取第一条数据加载附件
        long interAssId = interassDys[0].getLong("id");
        //附件面板
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tspr_intveval", interAssId, "attachmentpanelap");
        // Only the first attachment in the panel is previewed; any others on the same evaluation
        // are not shown.
        if (CollectionUtils.isEmpty(attachments)) {
            view.setVisible(Boolean.FALSE, new String[]{"panel_interview", "evalflex"});
            view.setVisible(Boolean.TRUE, new String[]{"nointerassflex", "noevalletter"});
            return;
        }
        String filePath = (String) attachments.get(0).get("relativeUrl");
        if (HRStringUtils.isEmpty(filePath)) {
            view.setVisible(Boolean.FALSE, new String[]{"panel_interview", "evalflex"});
            view.setVisible(Boolean.TRUE, new String[]{"nointerassflex", "noevalletter"});
            return;
        }
        // The panels are switched to the visible state only after previewFile returns, so if the
        // preview call throws, the empty-state panels set by an earlier call stay as they were.
        RsmCommonService.previewFile(filePath, targetKey, view, "tsrsc_interassfile", isSkipCheckPerm);
        view.setVisible(Boolean.TRUE, new String[]{"panel_interview", "evalflex"});
        view.setVisible(Boolean.FALSE, new String[]{"nointerassflex", "noevalletter"});
    }


    /**
     * Unlike initInterviewAssess, the feedback list receives the status both through setStatus and
     * as the SUB_VIEW_STATUS custom value, and it receives the file id as a long under
     * "appFileId".
     */
    public static void initFilterFeedback(String targetKey, long appFileId, IFormView view, OperationStatus subViewStatus) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsivp_rsmfl_feedbacklist");
        showParameter.setCustomParam("appFileId", appFileId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setStatus(subViewStatus);
        showParameter.setCustomParam(SUB_VIEW_STATUS, subViewStatus.getValue());
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setSendToClient(true);
        view.showForm(showParameter);

    }

    /**
     * Always embeds the hire form and makes the tab visible; there is no data check, so the child
     * form handles a file with no hire records.
     */
    public static void initHireTab(String targetKey, DynamicObject dataEntity, IFormView view, OperationStatus subViewStatus) {
        Long appFileId = dataEntity.getLong("id");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tssrm_hireinappfile");
        showParameter.setCustomParam("appFileId", appFileId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setStatus(subViewStatus);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setSendToClient(true);
        view.showForm(showParameter);
        view.setVisible(Boolean.TRUE, new String[]{targetKey});
    }

    /**
     * Shows how many other applications share this file's standard resume, with the count in the
     * tab caption, and embeds their list. A count of zero hides the tab and skips the list
     * entirely.
     */
    public static void initOtherTab(String targetKey, DynamicObject dataEntity, IFormView view) {
        //标准简历mid
        Long stdRsmMid = dataEntity.getLong("stdrsm.mid");
        //应聘档案id
        Long id = dataEntity.getLong("id");
        LOG.debug("initOtherTab.id:{}", id);
        int otherAppCount = AppFileDataHelper.queryOtherAppCount(stdRsmMid, id);
        if (otherAppCount == 0) {
            view.setVisible(Boolean.FALSE, new String[]{targetKey});
            return;
        }
        view.setVisible(Boolean.TRUE, new String[]{targetKey});
        String otherCount;
        // Caps the caption count so the tab text stays short. For example, 150 other applications
        // gives "99+" and 42 gives "42". The threshold is 100, so the exact value 99 still shows
        // as "99".
        if (otherAppCount >= 100) {
            otherCount = "99+";
        } else {
            otherCount = String.valueOf(otherAppCount);
        }
        ((TabPage) view.getControl(targetKey)).setText(new LocaleString(String.format(Locale.ROOT, AppFileResManagerHelper.getOtherAppFileDesc(), otherCount)));

        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(targetKey);
        listShowParameter.setFormId("tssrm_otherappfilelist");
        listShowParameter.setBillFormId("tssrm_appfile_otherlist");
        listShowParameter.setSendToClient(true);
        //自定义参数：标准简历mid、应聘档案id
        listShowParameter.setCustomParam("stdrsm.mid", stdRsmMid);
        listShowParameter.setCustomParam("id", id);
        view.showForm(listShowParameter);
    }

    public static void initOfferTab(String targetKey, DynamicObject dataEntity, IFormView view, OperationStatus subViewStatus) {
        // Defaults to false, so if the offer service call throws, the user sees an error
        // notification and the tab is hidden rather than loaded.
        Boolean isShowOffer = false;
        try {
            // Cross-application call to the offer service resolved by name at runtime; its Object
            // result is cast to Boolean.
            isShowOffer = (Boolean) DispatchServiceHelper.invokeBizService("tsc",
                    "tso", "offerBaseServiceApi", "hasOfferData",
                    new Object[]{dataEntity.getLong("id")});
        } catch (Exception ex) {
            LOG.error("offerBaseServiceApi.hasOfferData.error:", ex);
            view.showErrorNotification("offerBaseServiceApi.hasOfferData.error");
        }
        if (isShowOffer) {
            FormShowParameter showParameter = new FormShowParameter();
            String formId = "tso_offerinfocard";
            // View status selects a separate read-only offer card form; every other status uses
            // the editable card.
            if (subViewStatus == OperationStatus.VIEW) {
                formId = "tso_offerinfocard_view";
            }
            showParameter.setFormId(formId);
            showParameter.setCustomParam("appfile", dataEntity.getLong("id"));
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.setStatus(subViewStatus);
            showParameter.getOpenStyle().setTargetKey(targetKey);
            showParameter.setSendToClient(true);
            view.showForm(showParameter);
        }
        // Visibility follows the same flag as the form load, so the tab is never shown without its
        // card.
        view.setVisible(isShowOffer, new String[]{targetKey});
    }

    /**
     * Embeds the operation-record list for this file. The id is passed as a String under "bizobj"
     * and the entity type is fixed to the application-file entity.
     */
    public static void initOpRecordTab(String targetKey, DynamicObject dataEntity, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("bizobj", dataEntity.getString("id"));
        parameter.setCustomParam("entitytype", "tspr_appfile");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.setFormId("tsrbs_oprecord_list");
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.setSendToClient(true);
        view.showForm(parameter);
    }

    /**
     * Matches interview arrangements whose intvcandate field contains this file id.
     */
    private static boolean hasIntvData(Long appFileId) {
        //根据应聘档案ID查询面试安排信息
        HRBaseServiceHelper intvHelper = new HRBaseServiceHelper("tspr_argintv");
        return intvHelper.isExists(new QFilter("intvcandate.fbasedataid", "=", appFileId));
    }

    /**
     * Matches resume-filter records that point to this file through the appfile field.
     */
    private static boolean hasFilterData(Long appFileId) {
        //根据应聘档案ID查询简历筛选信息
        HRBaseServiceHelper filterHelper = new HRBaseServiceHelper("tspr_resumefilter");
        return filterHelper.isExists(new QFilter("appfile", "=", appFileId));
    }

    /**
     * The original-resume tab applies only when the linked resume has a non-empty resumestoadd
     * value.
     */
    public static boolean isShowOriginResumeTab(DynamicObject appFile) {
        return HRStringUtils.isNotEmpty(appFile.getString("appres.resumestoadd"));
    }

    /**
     * Same test that initAssessTab uses to decide visibility, exposed so callers can check it
     * without loading any form.
     */
    public static boolean isShowAssessInfoTab(DynamicObject appFile) {
        Long appFileId = appFile.getLong("id");
        return hasIntvData(appFileId) || hasFilterData(appFileId);
    }

    /**
     * If a background survey exists for the file, the tab is always shown: it shows the survey
     * form when the user holds the operation permission, and a no-permission placeholder
     * otherwise. Without a survey, visibility comes from isShowBGCheckTab.
     */
    public static void showBGCheck(DynamicObject appfile, IFormView view, OperationStatus subViewStatus) {
        // 背调档案tab页 业务逻辑
        Long appFileId = (Long) appfile.getPkValue();
        DynamicObject backgroundSurvey = BackgroundSurveyDomainService.getBackgroundSurveyByAppFile(appFileId);
        if (backgroundSurvey != null) {
            // 已启动过背调检查，展示档案页面
            String formId = view.getEntityId();
            String permItemId = "2C8JVDE25MYW";
            // 判断是否有背调检查权限
            if (PermissionHelper.hasOpPerm(formId, permItemId, appFileId)) {
                BaseShowParameter showParameter = new BaseShowParameter();
                showParameter.setFormId("tssrm_bakgroundsurvey");
                showParameter.getOpenStyle().setShowType(ShowType.InContainer);
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.getOpenStyle().setTargetKey(AppFileTabEnum.BG_CHECK.getTabKey());
                showParameter.setSendToClient(true);
                showParameter.setPkId(backgroundSurvey.getPkValue());
                view.showForm(showParameter);
                view.setVisible(true, new String[]{AppFileTabEnum.BG_CHECK.getTabKey()});
                // With a survey already shown, the control keyed by AppFileOperateEnum.BARBGCHECK
                // is hidden. The no-permission branch leaves that control as it was.
                view.setVisible(false, new String[]{AppFileOperateEnum.BARBGCHECK.getCtrlKey()});
            } else {
                // 没有背调检查权限
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("tssrm_backgroundnoperm");
                formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                formShowParameter.setStatus(OperationStatus.VIEW);
                formShowParameter.getOpenStyle().setTargetKey(AppFileTabEnum.BG_CHECK.getTabKey());
                formShowParameter.setSendToClient(true);
                view.showForm(formShowParameter);
                view.setVisible(true, new String[]{AppFileTabEnum.BG_CHECK.getTabKey()});
            }
        } else {
            // As written, isShowBGCheckTab returns false for every file, so this branch hides the
            // tab.
            view.setVisible(isShowBGCheckTab(appfile), new String[]{AppFileTabEnum.BG_CHECK.getTabKey()});
        }
    }

    /**
     * 判断是否展示背调Tab
     *
     * @param appFile 档案
     * @return 是否展示
     */
    public static boolean isShowBGCheckTab(DynamicObject appFile) {
        // Returns false for any input, which makes both showBGCheck overloads hide the tab
        // whenever no survey exists.
        return false;
    }


    /**
     * Embeds the label display at the fixed container "labelshowflex" with the file as the
     * labelled object. typeIdList maps the outside-resume type id, as a string, to the linked
     * resume id, so labels on the resume can be shown too. The use organisation is copied from the
     * host view's own custom parameters.
     */
    public static void showAppFileLabelPage(IFormView view, DynamicObject appFile, boolean isShowButton, boolean isHideMoreBtn, List<String> excludeCategorys) {
        // 获取传入的头参数
        FormShowParameter viewParameter = view.getFormShowParameter();
        LOG.info("showAppFileLabelPage.view.params:{}", viewParameter.getCustomParams());
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrbd_label_show");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("labelshowflex");
        // 应聘档案对象id
        showParameter.setCustomParam("id", appFile.getLong("id"));
        showParameter.setCustomParam("type", String.valueOf(LabelTagObjTypeEnum.APPFILE.getId()));
        // 向下传递简历的id
        Map<String, String> pairMap = Maps.newHashMap();
        pairMap.put(String.valueOf(LabelTagObjTypeEnum.OUT_RESUME.getId()), appFile.getString("appres.id"));
        showParameter.setCustomParam("typeIdList", pairMap);
        // 点击标签时是否弹出窗口
        showParameter.setCustomParam("isshowbutton", isShowButton);
        // 是否显示更多按钮
        showParameter.setCustomParam("ishidemorebtn", isHideMoreBtn);
        // 设置使用组织
        showParameter.setCustomParam("useorg", viewParameter.getCustomParam("useorg"));
        // 判断是在详情页展示还是在卡片上面展示
        showParameter.setCustomParam("pagetype", "detail");
        showParameter.setSendToClient(true);
        // The exclusion list is passed through unchanged, so null or empty means no categories are
        // excluded, as far as this method is concerned.
        showParameter.setCustomParam("excludeCategorys", excludeCategorys);
        view.showForm(showParameter);
    }

    /**
     * 应聘档案列表标签展示
     *
     * @param view           view
     * @param appFile        appFile
     * @param excludeCategorys excludeCategorys
     */
    public static void showAppFileListLabelPage(IFormView view, DynamicObject appFile, List<String> excludeCategorys) {
        // 获取传入的头参数
        FormShowParameter viewParameter = view.getFormShowParameter();
        LOG.info("showAppFileLabelPage.view.params:{}", viewParameter.getCustomParams());
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrbd_label_show");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("labelshowflex");
        // 应聘档案对象id
        showParameter.setCustomParam("id", appFile.getLong("id"));
        showParameter.setCustomParam("type", String.valueOf(LabelTagObjTypeEnum.APPFILE.getId()));
        // 向下传递简历的id
        Map<String, String> pairMap = Maps.newHashMap();
        pairMap.put(String.valueOf(LabelTagObjTypeEnum.OUT_RESUME.getId()), appFile.getString("appres.id"));
        showParameter.setCustomParam("typeIdList", pairMap);
        // 点击标签时是否弹出窗口
        showParameter.setCustomParam("isshowbutton", false);
        // 是否显示更多按钮
        showParameter.setCustomParam("ishidemorebtn", false);
        // 设置使用组织
        showParameter.setCustomParam("useorg", viewParameter.getCustomParam("useorg"));
        showParameter.setSendToClient(true);
        showParameter.setCustomParam("excludeCategorys", excludeCategorys);
        view.showForm(showParameter);
    }

    /**
     * 应聘档案标签展示
     *
     * @param appfileLabelShowParam appfileLabelShowParam
     */
    public static void showAppFileDefaultLabelPage(AppfileLabelShowParam appfileLabelShowParam) {
        // 获取传入的头参数
        FormShowParameter viewParameter = appfileLabelShowParam.getView().getFormShowParameter();
        LOG.info("showAppFileLabelPage.view.params:{}", viewParameter.getCustomParams());
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrbd_label_show_default");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("labelshowflex");
        // 应聘档案对象id
        showParameter.setCustomParam("id", appfileLabelShowParam.getAppFile().getLong("id"));
        showParameter.setCustomParam("type", String.valueOf(LabelTagObjTypeEnum.APPFILE.getId()));
        // The resume id and its type are sent both as separate aiId and aiTypeId parameters and
        // inside typeIdList.
        showParameter.setCustomParam("aiId", appfileLabelShowParam.getAppFile().getString("appres.id"));
        showParameter.setCustomParam("aiTypeId", String.valueOf(LabelTagObjTypeEnum.OUT_RESUME.getId()));
        // 向下传递简历的id
        Map<String, String> pairMap = Maps.newHashMap();
        pairMap.put(String.valueOf(LabelTagObjTypeEnum.OUT_RESUME.getId()), appfileLabelShowParam.getAppFile().getString("appres.id"));
        showParameter.setCustomParam("typeIdList", pairMap);
        // 是否开启编辑标签
        showParameter.setCustomParam("isCanEditLabel", appfileLabelShowParam.getCanEditLabel());
        // 显示自己的标签
        showParameter.setCustomParam("isShowMyLabel", appfileLabelShowParam.getShowMyLabel());
        showParameter.setCustomParam("isFold", appfileLabelShowParam.getFold());
        // 设置使用组织
        showParameter.setCustomParam("useorg", appfileLabelShowParam.getOrgId());
        // 判断是在详情页展示还是在卡片上面展示
        showParameter.setCustomParam("pagetype", "detail");
        showParameter.setSendToClient(true);
        // Category "C" is always excluded. A null list is replaced by a new list holding only "C".
        // A supplied list is changed in place, so reusing the same list across calls adds "C"
        // again each time, for example ["A"] becomes ["A","C"] and then ["A","C","C"].
        if (appfileLabelShowParam.getExcludeCategorys() == null) {
            showParameter.setCustomParam("excludeCategorys", Lists.newArrayList("C"));
        } else {
            appfileLabelShowParam.getExcludeCategorys().add("C");
            showParameter.setCustomParam("excludeCategorys", appfileLabelShowParam.getExcludeCategorys());
        }
        appfileLabelShowParam.getView().showForm(showParameter);
        // The cache key combines the host's root page id, its page id and the form id. This keeps
        // the stored child page id distinct per host page and per form in a shared cache.
        String rootPageId = appfileLabelShowParam.getView().getFormShowParameter().getRootPageId();
        String pageId = appfileLabelShowParam.getView().getFormShowParameter().getPageId();
        appfileLabelShowParam.getView().getPageCache().put(rootPageId + pageId + "tsrbd_label_show_default", showParameter.getPageId());
    }

    /**
     * Checks visibility only, with no survey lookup or form load. It always hides the tab because
     * isShowBGCheckTab returns false.
     */
    public static void showBGCheck(DynamicObject appfile, IFormView view) {
        // 背调档案tab页
        boolean isShow = isShowBGCheckTab(appfile);
        view.setVisible(isShow, new String[]{AppFileTabEnum.BG_CHECK.getTabKey()});
    }

    /**
     * Switches the tab control "tabap" to the page key held by the enum. The view is assumed to
     * contain a Tab control under that key.
     */
    public static void activeTab(IFormView view, AppFileTabEnum tabEnum) {
        Tab tabAp = view.getControl("tabap");
        tabAp.activeTab(tabEnum.getTabKey());
    }



}
