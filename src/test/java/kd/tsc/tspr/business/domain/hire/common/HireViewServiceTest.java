/*
 * Builds the hire panel for an application file from its job-rank records and checks the status
 * combo. One done record, two invalid ones and one in progress give captions in the order done, in
 * progress, invalid, and the done status is selected. Opening the invalid list and then the
 * finished record must show a list page filtered by status, followed by the done record's own
 * form.
 */
package kd.tsc.tspr.business.domain.hire.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.form.FormView;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.hire.HireTestData;

/**
 * 人才气泡中的录用面板：各状态数量与打开的页面
 */
class HireViewServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void panelCountsByStatusAndOpensTheDoneBill() {
        DynamicObject appFile = HireTestData.appFile("Li");
        // Only the done record gets a createtime; openFinish is expected to open this record.
        DynamicObject done = HireTestData.row("tspr_jobrank", "appfile", appFile, "handlestatus", "S", "createtime", new Date());
        for (String status : new String[]{"A", "A", "I"}) {
            HireTestData.row("tspr_jobrank", "appfile", appFile, "handlestatus", status);
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("appFileId", appFile.getLong("id"));
        FormView view = new FormView(parameter, new DynamicObject("tssrm_appfile_hire"));
        // The combo must exist on the view before initHireSelectInAppFile fills it.
        view.addControl(new ComboEdit("uncomselect"));

        assertTrue(HireViewService.initHireSelectInAppFile("tspr_jobrank", view, view.getModel(), appFile.getLong("id"),
                "uncomselect", "comselect"));

        List<ComboItem> items = ((ComboEdit) view.getControl("uncomselect")).getComboItems();
        assertEquals("已完成(1),进行中(1),已失效(2)", items.stream().map(item -> item.getCaption().getLocaleValue())
                .collect(Collectors.joining(",")));
        assertEquals("S", view.getModel().getValue("uncomselect"));

        HireViewService.openInvalidOrCancelOrInProcess(view, "tspr_jobrank", "A", "panel_jobrank");
        HireViewService.openFinish(view, "tspr_jobrank", "tssrm_hirejobrankbox", "S", "panel_jobrank");
        // Shown forms come back in call order: first the list page, then the finished record.
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals("tssrm_otherappfilelist", shown.get(0).getFormId());
        assertEquals("A", shown.get(0).getCustomParam("handlestatus"));
        assertEquals(done.getPkValue(), ((BaseShowParameter) shown.get(1)).getPkId());
    }
}
