/*
 * Drives page-level services through a FormView built over a plain DynamicObject, then inspects
 * what the view recorded: visibility, required flags, opened child forms and page cache. The first
 * test covers the authorizer field of a private requirement, opening the requirement page and a
 * bill page from a position view, and the bill status label. The second checks the dialog built
 * for a pause operation that partly failed. The Store is reset before each test, so saved users
 * and bills start from empty.
 */
package kd.tsc.tspr.business.domain.position.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.store.Store;
import kd.tsc.tspr.common.constants.position.PositionManageConstants;

/**
 * 招聘需求表单、职位与职位申请单页面、暂停结果提示
 */
class PositionPageTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    /**
     * Wraps a data entity in a FormView whose show parameter carries only the form id; the
     * services read fields from the entity and record opened forms on this view.
     */
    private static FormView view(String formId, DynamicObject dataEntity) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return new FormView(parameter, dataEntity);
    }

    @Test
    void requirementFormAndPages() {
        DynamicObject creator = PositionTestData.save("bos_user", "source", "HR");
        DynamicObject manage = new DynamicObject("tssrm_positionmanage");
        // Private security level plus one posprin row for user 7 are the inputs setAuthorizer
        // reads here.
        manage.set("seclevel", PositionManageConstants.SECLEVEL_PRIVATE);
        manage.set("creator", creator);
        manage.getDynamicObjectCollection("posprin").addNew().set("fbasedataid", 7L);
        FormView manageView = view("tssrm_positionmanage", manage);
        FieldEdit authorizer = new FieldEdit("authorizer");
        // The control is registered on the view so setAuthorizer can change its must-input flag
        // and the test can read it back.
        manageView.addControl(authorizer);

        PositionManageService.getInstance().setAuthorizer(manageView);

        assertTrue(manageView.isVisible("authorizer"));
        assertTrue(authorizer.isMustInput());
        List<Long> authorizers = manage.getDynamicObjectCollection("authorizer").stream()
                .map(row -> row.getLong("fbasedataid_id")).collect(Collectors.toList());
        // Authorizers come out as the delivery owner first, then the creator: 7 followed by the
        // saved bos_user id.
        assertEquals(Arrays.asList(7L, creator.getLong("id")), authorizers);

        FormView positionView = view("tssrm_position_add", new DynamicObject("tssrm_position_add"));
        // Opens the requirement page in the flexpanel container and passes positionId 1 as a
        // custom parameter.
        PositionManageService.getInstance().openPositionManagePage("tssrm_positionmanage", "flexpanel", positionView,
                Collections.singletonMap("positionId", 1L));
        FormShowParameter shown = positionView.getShownForms().get(0);
        assertEquals(1L, shown.getCustomParam("positionId"));
        // The opened child page id is cached under the form id tssrm_positionmanage.
        assertEquals(shown.getPageId(), positionView.getPageCache().get("tssrm_positionmanage"));

        DynamicObject bill = PositionTestData.save("tspr_positionbill", "billno", "PB-1", "billstatus", "B");
        // A bill whose billstatus is B is opened with BillOperationStatus.SUBMIT and the bill id
        // as primary key.
        PositionBillService.getInstance().openPositionBillPage("tssrm_positionbill", bill, positionView);
        // Index 1 because the requirement page opened above is entry 0 in the shown forms.
        BillShowParameter billPage = (BillShowParameter) positionView.getShownForms().get(1);
        assertEquals(BillOperationStatus.SUBMIT, billPage.getBillStatus());
        assertEquals(bill.getLong("id"), billPage.getPkId());

        // For bill status C the label status6 is shown and status1 is hidden.
        PositionBillService.getInstance().setBillStatusLbl(positionView, "C");
        assertTrue(positionView.isVisible("status6"));
        assertFalse(positionView.isVisible("status1"));
    }

    /**
     * Builds a result in which one of two bills succeeded and one validation error was recorded,
     * then checks the counts, flag and message passed to the result dialog.
     */
    @Test
    void pauseResultDialog() {
        OperationResult result = new OperationResult();
        result.setSuccess(false);
        result.getBillNos().put(1L, "P001");
        result.getBillNos().put(2L, "P002");
        // Only pk 1 succeeded, so successNo is 1, while two bill numbers are registered, matching
        // allNo 2.
        result.setSuccessPkIds(Collections.singletonList(1L));
        OperateErrorInfo error = new OperateErrorInfo();
        error.setMessage("职位已关闭");
        ValidateResult validateResult = new ValidateResult();
        validateResult.addErrorInfo(error);
        result.getValidateResult().addValidateError(validateResult);
        FormView listView = view("tssrm_position_view", new DynamicObject("tssrm_position_view"));

        PositionOperateService.getInstance().showOperationResult(result, listView, new AbstractFormPlugin());

        FormShowParameter dialog = listView.getShownForms().get(0);
        assertEquals("tssrm_posstopopresult", dialog.getFormId());
        assertEquals(1, dialog.getCustomParam("successNo"));
        assertEquals(2, dialog.getCustomParam("allNo"));
        assertEquals(false, dialog.getCustomParam("isSuccess"));
        // Each error message is followed by a line separator, so a single error gives its text
        // plus one separator.
        assertEquals("职位已关闭" + System.lineSeparator(), dialog.getCustomParam("errorMessage"));
        assertEquals("posstopopresult_callback", dialog.getCloseCallBack().getActionId());
        // showOperationResult turns off isShowMessage on the result, leaving the dialog to report
        // the outcome.
        assertFalse(result.isShowMessage());
    }
}
