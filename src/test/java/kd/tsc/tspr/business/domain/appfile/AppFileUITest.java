/*
 * Drives the view helpers of an application file against FormView test objects. Those objects
 * record shown forms, messages, visibility, page cache and invoked operations. Each test builds
 * data in the reset Store and calls one helper or a short chain of them. It then reads the view
 * back: label text, visible keys, active tab, and the ids and parameters of child forms in the
 * order they were shown.
 */
package kd.tsc.tspr.business.domain.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.appfile.form.AppFileFormHelper;
import kd.tsc.tspr.business.domain.appfile.form.AppFileTabHelper;
import kd.tsc.tspr.business.domain.appfile.portrait.CommonSelectedAppFileService;
import kd.tsc.tspr.business.domain.appfile.service.AppFileQACheckHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileSRHelper;
import kd.tsc.tspr.common.constants.appfile.qacheck.AppFileQACheckConstants;
import kd.tsc.tspr.common.constants.appfile.AppFileTabEnum;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;

/**
 * 人才头部、锁定信息、操作结果与已选人才面板
 */
class AppFileUITest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    /**
     * Registers one Label per key, so the helpers can write into them and assertions can cast
     * getControl results to Label.
     */
    private static FormView view(String formId, DynamicObject dataEntity, String... labels) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        FormView view = new FormView(parameter, dataEntity);
        Arrays.stream(labels).forEach(key -> view.addControl(new Label(key)));
        return view;
    }

    /**
     * Header labels, status pictures and the lock info page for one locked, in-process file.
     */
    @Test
    void headerLabelsPicturesAndLockInfo() {
        DynamicObject rsm = AppFileTestData.row("tstpm_srrsm", "fullname", "张三", "phone", "139");
        DynamicObject org = AppFileTestData.row("bos_org", "name", "HQ");
        DynamicObject position = AppFileTestData.row("tspr_position", "name", "Java", "createorg", org);
        DynamicObject stage = AppFileTestData.row("tsrbd_recrustgnew", "name", "面试");
        DynamicObject appFile = AppFileTestData.appFile(900L, AppFileConstants.APP_FILE_STATUS_IN);
        appFile.set("appres", rsm);
        appFile.set("position", position);
        appFile.set("recrustg", stage);
        Store.save(appFile);
        // The lock is what makes the blue lock picture visible further down.
        AppFileFlowLockHelper.lockAppFiles(Collections.singletonList(appFile.getLong("id")), 1L);
        FormView view = view("tssrm_appfile_view", appFile, "lblname", "lblphone", "lblemail", "lblnumber",
                "lblcurlinkstatus", "lblposname", "lblposbuname", "lbladmin");
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(view);

        DynamicObject stored = AppFileHelper.queryOne(appFile.getLong("id"));
        // Both helpers read the re-queried file, whose resume, position, organization and stage
        // resolve to their names.
        AppFileHeadHelper.setHeadInfo(stored, plugin);
        AppFileHeadHelper.setPicVisible(plugin, stored);

        assertEquals("张三", ((Label) view.getControl("lblname")).getText());
        assertEquals(appFile.getString("number"), ((Label) view.getControl("lblnumber")).getText());
        // Stage name and status text joined by a hyphen; no recruitment status is set, so the
        // status part shows the placeholder 无.
        assertEquals("面试-无", ((Label) view.getControl("lblcurlinkstatus")).getText());
        assertEquals("HQ", ((Label) view.getControl("lblposbuname")).getText());
        // No administrator data is set up, so this label shows the same placeholder.
        assertEquals("无", ((Label) view.getControl("lbladmin")).getText());
        assertTrue(view.isVisible(AppFileHeadHelper.KEY_INPROCESSPIC));
        assertFalse(view.isVisible(AppFileHeadHelper.KEY_ELIMINATEDPIC));
        assertTrue(view.isVisible(AppFileHeadHelper.KEY_BLUELOCKPIC));

        AppFileFlowLockHelper.showFlowLockInfoPage(appFile.getLong("id"), view);
        FormShowParameter lockInfo = view.getShownForms().get(0);
        assertEquals("tspr_appfileflowlockinfo", lockInfo.getFormId());
        assertTrue(lockInfo.getCustomParam("data") != null);
        AppFileFlowLockHelper.unLockAppFile(Collections.singletonList(900L));
        // The second request must open no further page and instead show the data-changed tip.
        AppFileFlowLockHelper.showFlowLockInfoPage(appFile.getLong("id"), view);
        assertEquals(1, view.getShownForms().size());
        assertTrue(view.getMessages().stream().anyMatch(msg -> msg.contains(TSCBaseKDString.dataChangedTip())));
    }

    /**
     * Result page for an operation where some files succeeded and some failed.
     */
    @Test
    void operationResultPage() {
        FormView view = view("tssrm_appfile_list", new DynamicObject("tspr_appfile"));
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(view);
        // Three rows in all, two successful ids and one error message.
        OperationResult result = new OperationResult();
        result.setSuccessPkIds(Arrays.asList(1L, 2L));
        result.setBillCount(3);
        OperateErrorInfo error = new OperateErrorInfo();
        error.setMessage("已锁定");
        result.addErrorInfo(error);

        // The operation key "filter" and its display name feed both the callback id and the title.
        AppFileOpHelper.showOperationResult(plugin, new AfterDoOperationEventArgs(
                new FormOperate("filter", new LocaleString("推荐筛选")), "filter", result));

        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("tspr_appfileopresult", shown.getFormId());
        // Callback id is the operation key followed by "operateresult": "filter" becomes
        // "filteroperateresult".
        assertEquals("filteroperateresult", shown.getCloseCallBack().getActionId());
        assertEquals(Collections.singletonList("已锁定"), shown.getCustomParam("errorMsg"));
        // Counts in the title: 3 from billCount, 2 from the success ids, and 1 failed, which
        // matches both the single error and 3 minus 2.
        assertEquals("共3条数据，可以继续进行推荐筛选2条，失败的1条", shown.getCustomParam("title"));
    }

    /**
     * Selected-file panel: filling rows from the page parameter, then deleting the selected row.
     */
    @Test
    void selectedAppFilePanel() {
        DynamicObject first = AppFileTestData.appFile(901L, AppFileConstants.APP_FILE_STATUS_IN);
        DynamicObject second = AppFileTestData.appFile(902L, AppFileConstants.APP_FILE_STATUS_IN);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tspr_head_portrait");
        // The ids are passed as a JSON array of strings.
        parameter.setCustomParam("appFileIds", "[\"" + first.getLong("id") + "\",\"" + second.getLong("id") + "\"]");
        FormView view = new FormView(parameter, new DynamicObject("tspr_head_portrait"));
        // The grid is registered under entryentity so the service can read the selected rows from
        // it.
        EntryGrid grid = new EntryGrid("entryentity");
        view.addControl(grid);
        CommonSelectedAppFileService service = CommonSelectedAppFileService.getInstance();

        // One entry row per id in the parameter: two here.
        service.initAppFileInfo(view);
        assertEquals(2, view.getModel().getDataEntity().getDynamicObjectCollection("entryentity").size());

        // Deleting the first row leaves only the second id and invokes a refresh on the view.
        grid.selectRows(0);
        service.deleteAppFiles(view);
        assertEquals(Collections.singletonList(second.getLong("id")), service.getSelectedAppFileIds(view));
        assertTrue(view.getInvokedOperations().contains("refresh"));
    }

    /**
     * Tab setup of the file view: other applications, assessment, offer and background check tabs,
     * the header form and the active tab.
     */
    @Test
    void tabsShown() {
        DynamicObject stdRsm = AppFileTestData.row("tstpm_stdrsm", "mid", 77L);
        DynamicObject appFile = AppFileTestData.appFile(stdRsm.getLong("id"), AppFileConstants.APP_FILE_STATUS_IN);
        // Both files share one standard resume; the other-applications tab counts only the other
        // file, giving "(1)".
        DynamicObject other = AppFileTestData.appFile(stdRsm.getLong("id"), AppFileConstants.APP_FILE_STATUS_OUT);
        long appFileId = appFile.getLong("id");
        // The filter feedback row and the non-invalid offer give the assessment and offer tabs
        // data, which is why their feedback list and offer card forms are shown.
        AppFileTestData.row("tspr_resumefilter", "appfile", appFileId, "filterfeedbackstatus", "1");
        AppFileTestData.row("tso_offerbase", "appfile", appFileId, "isinvalid", false);
        FormView view = view("tssrm_appfile_view", AppFileHelper.queryOne(appFileId));
        // TabPage and Tab are registered so the tab text and the active tab can be read back.
        view.addControl(new TabPage("othertab"));
        view.addControl(new Tab("tabap"));
        DynamicObject stored = AppFileHelper.queryOne(appFileId);

        AppFileTabHelper.initOtherTab("othertab", stored, view);
        AppFileTabHelper.initAssessTab("assesstab", "intvflex", "filterflex", appFileId, view, OperationStatus.VIEW);
        AppFileTabHelper.initOfferTab("offertab", stored, view, OperationStatus.VIEW);
        AppFileTabHelper.showBGCheck(stored, view, OperationStatus.VIEW);
        AppFileFormHelper.showAppFileHeaderForm(view, appFileId, "headflex", 10L);
        // Activating the background check tab sets it as the active key even though showBGCheck
        // left it hidden.
        AppFileTabHelper.activeTab(view, AppFileTabEnum.BG_CHECK);

        assertTrue(view.isVisible("othertab"));
        assertEquals("其他应聘（1）", ((TabPage) view.getControl("othertab")).getText().getLocaleValue());
        assertTrue(view.isVisible("assesstab"));
        assertTrue(view.isVisible("offertab"));
        assertFalse(view.isVisible(AppFileTabEnum.BG_CHECK.getTabKey()));
        // Forms appear in call order: other list, assessment, feedback list, offer card, then
        // header template.
        assertEquals(Arrays.asList("tssrm_otherappfilelist", "tssrm_assessment", "tsivp_rsmfl_feedbacklist",
                "tso_offerinfocard_view", "tstpm_head_template"),
                view.getShownForms().stream().map(FormShowParameter::getFormId).collect(java.util.stream.Collectors.toList()));
        assertEquals(AppFileTabEnum.BG_CHECK.getTabKey(), ((Tab) view.getControl("tabap")).getActiveTab());
        // The other-list form receives the mid 77 of the shared standard resume.
        assertEquals(other.getLong("stdrsm.mid"), view.getShownForms().get(0).getCustomParam("stdrsm.mid"));
    }

    /**
     * QA check pictures, the info pop, the resubmit check and the portrait page.
     */
    @Test
    void qaCheckAndPortraitPages() {
        DynamicObject appFile = AppFileTestData.appFile(903L, AppFileConstants.APP_FILE_STATUS_IN);
        // A PASS result on the file makes the pass label visible and the pending label hidden.
        appFile.set("qacheckresult", AppFileQACheckConstants.Status.PASS.getStatus());
        Store.save(appFile);
        // A submitted check with result "1" already exists for the file.
        DynamicObject qaCheck = AppFileTestData.row("tspr_qacheck", "appfile", appFile.getLong("id"),
                "auditstatus", AppFileQACheckConstants.AuditStatus.SUBMITED.getStatus(), "result", "1");
        FormView view = view("tssrm_appfile_view", AppFileHelper.queryOne(appFile.getLong("id")));
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(view);

        AppFileHeadHelper.setQACheckStatusPicVisible(plugin, AppFileHelper.queryOne(appFile.getLong("id")));
        assertTrue(view.isVisible(AppFileHeadHelper.KEY_QAPASSLBL));
        assertFalse(view.isVisible(AppFileHeadHelper.KEY_QAPENDLBL));
        AppFileQACheckHelper.showQACheckInfoPop(view, appFile, plugin.getPageCache().get("qacheckresult"));
        assertEquals("tspr_qacheckinfo", view.getShownForms().get(0).getFormId());
        assertEquals("1", view.getShownForms().get(0).getCustomParam("result"));
        // 已提交的资格审查：确认后才可重新发起
        assertTrue(AppFileQACheckHelper.validateIsExistQa(appFile.getLong("id"), "qacheck", plugin));
        // Finding the submitted check adds one message to the view.
        assertEquals(1, view.getMessages().size());
        // The check's id is left in the page cache under qacheckresult.
        assertEquals(qaCheck.getString("id"), plugin.getPageCache().get("qacheckresult"));

        AppFileSRHelper.showPortrait(appFile.getLong("id"), view);
        // The portrait page is the second form shown, after the QA info pop.
        assertEquals("tsrbd_label_show", view.getShownForms().get(1).getFormId());
    }
}
