/*
 * Exercises the singleton operation service's dispatch for the application file form and list
 * plugins: before item clicks, before operations, after operations and closed callbacks. setUp
 * rebuilds the Store with user 1 as superuser, saves one in-process file and wraps its stored copy
 * in a FormView attached to a bare AbstractFormPlugin. The helpers after and close build the
 * platform event objects and hand them to the service. The tests then read back the forms the view
 * showed, the operations it invoked and the messages it displayed, all of which accumulate across
 * calls within one test.
 */
package kd.tsc.tspr.business.domain.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.appfile.operation.AppFileOperateService;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;

/**
 * 人才列表与详情插件的操作分发（操作前、操作后、关闭回调）
 */
class AppFileOperateServiceTest {

    /**
     * A single service instance serves every test; per-test state lives in the view and Store,
     * which setUp recreates.
     */
    private static final AppFileOperateService SERVICE = AppFileOperateService.getInstance();

    private DynamicObject appFile;

    private FormView view;

    private AbstractFormPlugin plugin;

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
        RequestContext.get().setCurrUserId(1L);
        // User 1 is registered as superuser before any dispatch, alongside being set as the
        // current user.
        AppFileTestData.row("perm_superuser", "userid", 1L);
        appFile = AppFileTestData.appFile(1300L, AppFileConstants.APP_FILE_STATUS_IN);
        appFile.set("phone", "139");
        appFile.set("email", "a@b.c");
        Store.save(appFile);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tspr_appfile");
        // The view is built on the stored copy re-read by queryOne, not on the in-memory appFile
        // object.
        view = new FormView(parameter, AppFileHelper.queryOne(appFile.getLong("id")));
        plugin = new AbstractFormPlugin();
        plugin.setView(view);
    }

    /**
     * Builds a result for one bill and lists the file id as a success pk only when success is
     * true, so failed results carry no pk ids; opKey serves as both the operation key and its
     * display name.
     */
    private void after(AbstractFormPlugin target, String opKey, boolean success) {
        OperationResult result = new OperationResult();
        result.setSuccess(success);
        result.setBillCount(1);
        if (success) {
            result.setSuccessPkIds(Collections.singletonList(appFile.getLong("id")));
        }
        SERVICE.handleOperateAfter(target, new AfterDoOperationEventArgs(new FormOperate(opKey, new LocaleString(opKey)), opKey, result));
    }

    private void close(AbstractFormPlugin target, String actionId, Object returnData) {
        // returnData is passed through unchanged; its type depends on the action, for example a
        // DynamicObject for elimination, a row collection for position transfer, a String or a
        // Map.
        SERVICE.handleOperateCloseCallBack(target, new ClosedCallBackEvent(target, actionId, returnData));
    }

    /**
     * Returns the most recently shown form id; with no form shown yet, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private String lastFormId() {
        List<FormShowParameter> forms = view.getShownForms();
        return forms.get(forms.size() - 1).getFormId();
    }

    @Test
    void afterOperationOpensForms() {
        // LinkedHashMap keeps insertion order, so each loop step compares the form just opened by
        // that opKey with the last shown form.
        Map<String, String> forms = new LinkedHashMap<>();
        forms.put("eliminateright", "tssrm_appfile_elimination");
        forms.put("transferposright", "tssrm_transferposlistf7");
        forms.put("changestageright", "tssrm_changestagestatus");
        forms.put("openfillresadd", "tstpm_srrsm");
        forms.put("analysisresadd", "tstpm_addcandidate");
        forms.put("importtpladd", "tsrbs_importstart");
        forms.put("inviteupdate", "tstpm_srrsminviteupdate");
        forms.put("addtag", "tsrbd_addtag");
        forms.put("removetag", "tsrbd_removetag");
        forms.put("regmark", "tssrm_examwritten");
        forms.put("examination", "tssrm_examination");
        forms.put("savebackgroundsurvey", "tssrm_bakgroundsurvey");
        forms.put("qacheckright", "tspr_qacheckpop");
        forms.put("downloadappfile", "tssrm_downloadappfilebox");
        forms.put("filter", "tssrm_filterrecommend");
        forms.put("arrangeaninterview", "tssrm_argintv");
        forms.put("savetalent", "tstpm_talenttreelistf7");
        forms.put("addoffer", "tso_offerbase_info");
        forms.put("hirerecomend", "tssrm_hirerecinitsingle");
        forms.put("hirejobrank", "tssrm_hirejobrankbox");
        forms.put("hiresalary", "tssrm_hiresalarybox");
        forms.put("hireapproval", "tso_hireapprovalsingle");
        forms.forEach((opKey, formId) -> {
            after(plugin, opKey, true);
            // opKey is the assertion message, so a failure names the mapping that broke.
            assertEquals(formId, lastFormId(), opKey);
        });
        // 失败时展示操作结果，不打开页面
        int shown = view.getShownForms().size();
        // A failed filter must not open a form, so the shown-form count is expected to stay the
        // same.
        after(plugin, "filter", false);
        assertEquals(shown, view.getShownForms().size());

        // Each of these six data-changing operations is expected to invoke refresh once; the count
        // of 6 holds because nothing earlier in this test invoked refresh.
        for (String opKey : Arrays.asList("eliminate", "transferpos", "changestagestatus", "recover", "lock", "unlock")) {
            after(plugin, opKey, true);
        }
        assertEquals(6, view.getInvokedOperations().stream().filter("refresh"::equals).count());

        // lockright and unlockright show messages rather than forms, and the last two messages are
        // checked in call order: lock first, then unlock.
        after(plugin, "lockright", true);
        after(plugin, "unlockright", true);
        List<String> messages = view.getMessages();
        assertTrue(messages.get(messages.size() - 2).contains("锁定"));
        assertTrue(messages.get(messages.size() - 1).contains("解锁"));
    }

    @Test
    void beforeItemClickAndBeforeOperation() {
        // On the form view of the in-process file, recover and unlock clicks are expected to be
        // cancelled while lock is allowed.
        BeforeItemClickEvent recover = new BeforeItemClickEvent(plugin, "barrecover", "recover");
        SERVICE.handleBeforeItemClick(plugin, recover);
        assertTrue(recover.isCancel());
        BeforeItemClickEvent unlock = new BeforeItemClickEvent(plugin, "barunlock", "unlock");
        SERVICE.handleBeforeItemClick(plugin, unlock);
        assertTrue(unlock.isCancel());
        BeforeItemClickEvent lock = new BeforeItemClickEvent(plugin, "barlock", "lock");
        SERVICE.handleBeforeItemClick(plugin, lock);
        assertFalse(lock.isCancel());

        // A second file with a position is saved so the list view below can select two rows.
        DynamicObject other = AppFileTestData.appFile(1301L, AppFileConstants.APP_FILE_STATUS_IN);
        other.set("position", AppFileTestData.row("tspr_position", "name", "Go"));
        Store.save(other);
        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setBillFormId("tspr_appfile");
        ListView listView = new ListView(listParameter);
        BillList billList = new BillList("billlistap");
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(appFile.getLong("id")));
        rows.add(new ListSelectedRow(other.getLong("id")));
        billList.setSelectedRows(rows);
        // The BillList holding the two selected rows is added to the list view under the key
        // billlistap before any operation is dispatched.
        listView.addControl(billList);
        AbstractListPlugin listPlugin = new AbstractListPlugin();
        listPlugin.setView(listView);

        // With both rows selected, arrangeaninterview and hireapproval are expected to be
        // cancelled, while filter is expected to proceed.
        BeforeDoOperationEventArgs arrange = new BeforeDoOperationEventArgs(new FormOperate("arrangeaninterview", new LocaleString("")), rows);
        SERVICE.handleOperateBefore(listPlugin, arrange);
        assertTrue(arrange.isCancel());
        BeforeDoOperationEventArgs approval = new BeforeDoOperationEventArgs(new FormOperate("hireapproval", new LocaleString("")), rows);
        SERVICE.handleOperateBefore(listPlugin, approval);
        assertTrue(approval.isCancel());
        BeforeDoOperationEventArgs filter = new BeforeDoOperationEventArgs(new FormOperate("filter", new LocaleString("")), rows);
        SERVICE.handleOperateBefore(listPlugin, filter);
        assertFalse(filter.isCancel());
    }

    @Test
    void closeCallBacksChangeData() {
        // The elimination form returns a row carrying the chosen reason, which the callback passes
        // on to the eliminate operation.
        DynamicObject reason = new DynamicObject("tssrm_appfile_elimination");
        reason.set("reason", AppFileTestData.row("tsrbd_reason", "name", "不合适"));
        close(plugin, "eliminate", reason);
        DynamicObject stage = new DynamicObject("tssrm_changestagestatus");
        stage.set("recruitmentstage", "1");
        close(plugin, "changestageright", stage);
        ListSelectedRowCollection positions = new ListSelectedRowCollection();
        positions.add(new ListSelectedRow(88L));
        close(plugin, "transferposright", positions);
        // The exam form's callback returns the plain string "refresh" rather than an object.
        close(plugin, "tssrm_examwritten", "refresh");
        // The four callbacks are expected to invoke operations in this exact order, with the exam
        // form's "refresh" mapped to the refresh operation.
        assertEquals(Arrays.asList("eliminate", "changestagestatus", "transferpos", "refresh"), view.getInvokedOperations());

        // The tag callback reads labelIds, objIds and typeId from the map and is expected to
        // create one tag-object row for the file.
        Map<String, Object> labels = new HashMap<>();
        labels.put("labelIds", Collections.singletonList(5L));
        labels.put("objIds", Collections.singletonList(appFile.getLong("id")));
        labels.put("typeId", 1010L);
        close(plugin, "tsrbd_addtag", labels);
        assertEquals(1, Store.query("tspr_label_tagobj", new QFilter("tagobj", "=", appFile.getLong("id"))).size());

        // savetalent first opens the talent tree picker; the pool chosen there is expected to add
        // a member whose stdrsm is 1300, the first argument given to AppFileTestData.appFile, and
        // to publish one operation-record message.
        after(plugin, "savetalent", true);
        ListSelectedRow pool = new ListSelectedRow(66L);
        pool.setName("Java人才库");
        ListSelectedRowCollection pools = new ListSelectedRowCollection();
        pools.add(pool);
        close(plugin, "tstpm_talenttreelistf7", pools);
        DynamicObject member = Store.query("tstpm_talentpoolmember").get(0);
        assertEquals(1300L, member.getLong("stdrsm"));
        assertEquals(1, MQFactory.get().getPublished(OprecordMQ.QUEUE).size());

        // The map is a mutable HashMap copy; its "success" text is expected to appear among the
        // view's messages.
        close(plugin, "tssrm_filterrecommend", new HashMap<>(Collections.singletonMap("success", "已推荐1人")));
        assertTrue(view.getMessages().contains("已推荐1人"));
    }
}
