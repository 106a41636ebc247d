/*
 * Drives the header of an application-file form. It fills labels from the record's applicant,
 * position, number and recruitment stage and status, shows or hides the status, lock and pre-check
 * images, and routes clicks on them to detail pages. A plugin calls bindEvent to register
 * listeners for the keys that bindClickEvent dispatches on. The setters read one DynamicObject and
 * write only to the view, except setQACheckStatusPicVisible. It stores the pre-check record id
 * under page cache key "qacheckresult", which bindClickEvent later reads for the pre-check labels,
 * so it must run before those labels are clicked.
 */
package kd.tsc.tspr.business.domain.appfile;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.service.AppFileQACheckHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileStdRsmHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileFlowLockStatusEnum;
import kd.tsc.tspr.common.constants.appfile.qacheck.AppFileQACheckConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.common.RsmCommonService;

/**
 * 简历头部帮助类
 */
public class AppFileHeadHelper {

    /**
     * Key of the control whose click opens the standard resume page for the record's "stdrsm"
     * reference.
     */
    public static final String KEY_STDRESENTRYPIC = "stdresentrypic";


    public static final String KEY_CANDPIC = "candpic";
    public static final String KEY_LBLCURLINKSTATUS = "lblcurlinkstatus";
    public static final String LABEL_POSITION = "lblposname";
    public static final String KEY_SIMILARIMG = "similarimg";
    /**
     * 锁流程-灰色
     */
    public static final String KEY_GRAYLOCKPIC = "graylockpic";
    /**
     * 锁流程-蓝色
     */
    public static final String KEY_BLUELOCKPIC = "bluelockpic";
    /**
     * 黑名单图标
     */
    public static final String KEY_BLACKLIST_ICON = "blacklisticon";
    /**
     * 已淘汰图片
     */
    public static final String KEY_ELIMINATEDPIC = "eliminatedpic";
    /**
     * 已作废图片
     */
    public static final String KEY_INVALIDPIC = "invalidpic";
    /**
     * 面试中
     */
    public static final String KEY_INPROCESSPIC = "inprocesspic";
    /**
     * 待入职
     */
    public static final String KEY_TBEMPPIC = "tbemppic";
    /**
     * 已入职
     */
    public static final String KEY_EMPEDPIC = "empedpic";
    /**
     * 已离职
     */
    public static final String KEY_ENDEMPPIC = "endemppic";
    /**
     * 预审通过
     */
    public static final String KEY_QAPASSLBL = "qapasslbl";
    /**
     * 预审待定
     */
    public static final String KEY_QAPENDLBL = "qapendlbl";
    /**
     * 预审未通过
     */
    public static final String KEY_QANOTPASSLBL = "qanotpasslbl";

    /**
     * Dispatches a click by the source control's key; the event source must be a Control or the
     * cast throws. The gray and blue lock images both open the same flow lock page for the record
     * id. The three pre-check labels open one popup, which is passed whatever id
     * setQACheckStatusPicVisible cached, or null if nothing was cached. Other keys registered in
     * bindEvent, such as the similar image, position label and blacklist icon, fall to default and
     * do nothing here.
     */
    public static void bindClickEvent(AbstractFormPlugin plugin, EventObject evt, DynamicObject appFile) {
        Control control = (Control) evt.getSource();
        switch (control.getKey()) {
            case KEY_STDRESENTRYPIC: {
                // Reads the id through the reference property path "stdrsm.id" rather than loading
                // the referenced object first.
                long stdRsmId = appFile.getLong("stdrsm.id");
                AppFileStdRsmHelper.showStandardResumePage(plugin, stdRsmId);
                break;
            }
            case KEY_GRAYLOCKPIC:
            case KEY_BLUELOCKPIC:
                long appFileId = appFile.getLong("id");
                AppFileFlowLockHelper.showFlowLockInfoPage(appFileId, plugin.getView());
                break;
            case KEY_QAPASSLBL:
            case KEY_QAPENDLBL:
            case KEY_QANOTPASSLBL:
                AppFileQACheckHelper.showQACheckInfoPop(plugin.getView(), appFile, plugin.getPageCache().get("qacheckresult"));
                break;
            default:
                break;
        }

    }

    /**
     * Does nothing when appFile is null. The stage-status label is only written when a stage
     * exists, and it is written as "stage-status". For example, stage "Interview" with status
     * "Passed" gives "Interview-Passed", while a missing status puts the localized placeholder
     * after the dash.
     */
    public static void setHeadInfo(DynamicObject appFile, AbstractFormPlugin plugin) {
        if (appFile != null) {
            // initAppResInfo is an instance method, so a throwaway instance is created just to
            // call it.
            AppFileHeadHelper headHelper = new AppFileHeadHelper();
            headHelper.initAppResInfo(appFile.getDynamicObject("appres"), plugin.getView());
            DynamicObject position = appFile.getDynamicObject("position");
            initPositionInfo(position, plugin);
            // 设置简历编号
            Label lblNumber = plugin.getControl("lblnumber");
            lblNumber.setText(appFile.getString("number"));
            DynamicObject recruStg = appFile.getDynamicObject("recrustg");
            DynamicObject recruStat = appFile.getDynamicObject("recrustat");
            if (recruStg != null) {
                Label lblLinkStatus = plugin.getControl(KEY_LBLCURLINKSTATUS);
                String recruStatName = recruStat == null ?
                        ResManager.loadKDString("无", "AppFileHeadPlugin_0", "tsc-tsrbs-formplugin", new Object[0])
                        : recruStat.getString("name");
                lblLinkStatus.setText(String
                        .format("%s-%s", recruStg.getString("name"), recruStatName));
            }
        }
    }

    /**
     * Leaves all three position labels untouched when position is null. Otherwise it writes the
     * position name, the name of its "createorg" into the employing-unit label, and the name of
     * its "adminorg". Either org being absent shows the same localized placeholder.
     */
    private static void initPositionInfo(DynamicObject position, AbstractFormPlugin plugin) {
        if (position != null) {
            //无
            String nothing = ResManager.loadKDString("无", "AppFileHeadPlugin_0", "tsc-tsrbs-formplugin", new Object[0]);
            Label lblPosName = plugin.getControl(LABEL_POSITION);
            lblPosName.setText(position.getString("name"));
            // 用工单位
            Label lblPosBUName = plugin.getControl("lblposbuname");
            DynamicObject useOrg = position.getDynamicObject("createorg");
            String useOrgName = useOrg == null ? nothing : useOrg.getString("name");
            lblPosBUName.setText(useOrgName);
            // 人事范围
            Label lblAdmin = plugin.getControl("lbladmin");
            DynamicObject adminOrg = position.getDynamicObject("adminorg");
            String adminOrgName = adminOrg == null ? nothing : adminOrg.getString("name");
            lblAdmin.setText(adminOrgName);
        }
    }

    /**
     * 初始化人员基本信息
     */
    public void initAppResInfo(DynamicObject appRes, IFormView view) {
        // Applicant details are filled entirely by RsmCommonService; this helper adds nothing of
        // its own.
        RsmCommonService.initAppResInfo(appRes, view);
    }

    /**
     * Must run during plugin setup, before any click can reach bindClickEvent, since only these
     * keys raise click events.
     */
    public static void bindEvent(AbstractFormPlugin plugin) {
        plugin.addClickListeners(KEY_SIMILARIMG, LABEL_POSITION, KEY_STDRESENTRYPIC, KEY_GRAYLOCKPIC,
                KEY_BLUELOCKPIC, KEY_BLACKLIST_ICON);
        plugin.addClickListeners(KEY_QAPASSLBL, KEY_QANOTPASSLBL, KEY_QAPENDLBL);
    }

    /**
     * 打开职位(面试官)
     *
     * @param iFormView
     * @param positionId
     * @param positionName
     */
    public static void openInterviewerPositionForm(IFormView iFormView, long positionId, String positionName) {
        // builde show page
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        // Opens the position view form read-only in a new main tab. The position id is given both
        // as the "positionId" custom parameter and as the primary key, with the
        // "posInterviewerForm" flag set.
        baseShowParameter.setFormId("tssrm_position_view");
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setStatus(OperationStatus.VIEW);
        baseShowParameter.setCustomParam("positionId", String.valueOf(positionId));
        baseShowParameter.setCustomParam("posInterviewerForm", Boolean.TRUE);
        baseShowParameter.setCaption(positionName);
        baseShowParameter.setPkId(positionId);
        // set pageid
        StringBuilder pageId = new StringBuilder(String.valueOf(TSCRequestContext.getUserId()));
        pageId.append(positionId);
        pageId.append(iFormView.getPageId());
        baseShowParameter.setPageId(pageId.toString());
        iFormView.showForm(baseShowParameter);
    }

    /**
     * 根据简历状态，设置对应的图片显示和隐藏
     *
     * @param plugin
     * @param appFile
     */
    public static void setPicVisible(AbstractFormPlugin plugin, DynamicObject appFile) {
        // Null-safe entry point: file status images first, then the lock image.
        if (appFile != null) {
            // 简历状态
            setFileStatusPicVisible(plugin, appFile);
            // 锁流程状态
            showFlowStatusPic(plugin, appFile);
        }
    }

    /**
     * Unlike setPicVisible, appFile must not be null. When the result is non-empty, it loads the
     * pre-check record and caches its id for the click popup. Each label is shown only when its
     * status equals the result, so at most one is visible; an empty or unrecognized result hides
     * all three.
     */
    public static void setQACheckStatusPicVisible(AbstractFormPlugin plugin, DynamicObject appFile) {
        String qaResult = appFile.getString("qacheckresult");
        if (HRStringUtils.isNotEmpty(qaResult)) {
            DynamicObject qaCheck = AppFileQACheckHelper.getQACheckInfo(appFile.getPkValue());
            plugin.getPageCache().put("qacheckresult", qaCheck.getString("id"));
        }
        // 预审通过
        plugin.getView().setVisible(AppFileQACheckConstants.Status.PASS.getStatus().equals(qaResult), KEY_QAPASSLBL);
        // 预审未通过
        plugin.getView().setVisible(AppFileQACheckConstants.Status.NOT_PASS.getStatus().equals(qaResult), KEY_QANOTPASSLBL);
        // 预审待定
        plugin.getView().setVisible(AppFileQACheckConstants.Status.PENDING.getStatus().equals(qaResult), KEY_QAPENDLBL);
    }

    /**
     * 根据简历状态，设置对应的图片显示和隐藏
     *
     * @param plugin
     * @param appFile
     */
    private static void setFileStatusPicVisible(AbstractFormPlugin plugin, DynamicObject appFile) {
        // Each image's visibility is set from its own AppFileHelper predicate on "filestatus", so
        // every call also hides images left visible by an earlier status.
        String fileStatus = appFile.getString("filestatus");
        // 已淘汰
        plugin.getView().setVisible(AppFileHelper.isOut(fileStatus), KEY_ELIMINATEDPIC);
        // 已作废
        plugin.getView().setVisible(AppFileHelper.isInvalid(fileStatus), KEY_INVALIDPIC);
        // 面试中
        plugin.getView().setVisible(AppFileHelper.isInProcess(fileStatus), KEY_INPROCESSPIC);
        // 待入职
        plugin.getView().setVisible(AppFileHelper.isToBeEmployed(fileStatus), KEY_TBEMPPIC);
        // 已入职
        plugin.getView().setVisible(AppFileHelper.isEmployed(fileStatus), KEY_EMPEDPIC);
        // 已离职
        plugin.getView().setVisible(AppFileHelper.isEndEmployed(fileStatus), KEY_ENDEMPPIC);

        // The similar-resume image is hidden whatever the status.
        plugin.getView().setVisible(Boolean.FALSE, KEY_SIMILARIMG);
    }

    /**
     * 设置流程锁定图片
     *
     * @param plugin
     * @param appFile
     */
    private static void showFlowStatusPic(AbstractFormPlugin plugin, DynamicObject appFile) {
        // 锁流程图标
        Map<Long, String> flowLockData = AppFileFlowLockHelper.getFlowLockData(Lists.newArrayList(appFile));
        // The lock data map is keyed by record id. A missing entry yields null, which matches
        // neither status and leaves both lock images hidden.
        String flowLockStatus = flowLockData.get(appFile.getLong("id"));
        // Both lock images are hidden first so that at most one is shown and a stale one from an
        // earlier call is cleared.
        plugin.getView().setVisible(Boolean.FALSE, KEY_GRAYLOCKPIC, KEY_BLUELOCKPIC);
        // 灰色锁流程标签
        if (AppFileFlowLockStatusEnum.GRAY_LOCK.getStatus().equals(flowLockStatus)) {
            plugin.getView().setVisible(Boolean.TRUE, KEY_GRAYLOCKPIC);
            // 蓝色锁流程标签
        } else if (AppFileFlowLockStatusEnum.BLUE_LOCK.getStatus().equals(flowLockStatus)) {
            plugin.getView().setVisible(Boolean.TRUE, KEY_BLUELOCKPIC);
        }
    }
}
