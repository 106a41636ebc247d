/*
 * Reports whether an application form has an enabled workflow process definition by querying the
 * definition entity for a matching row.
 */
package kd.tsc.tspr.business.domain.workflow.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 工作流辅助类
 */
public class WorkFlowHelper {

    /**
     * 工作流流程定义标识entityId
     */
    private static String FLOWENTITY = "wf_processdefinition";
    private static String ENABLE = "enable";
    private static String ENTRABILL = "entrabill";

    /**
     * 判断工作流申请单是否开启
     * @param entityName 申请单标识
     * @return 工作流是否开启
     */
    public static boolean checkWorkFlowIsOpen(String entityName) {
        HRBaseServiceHelper flowService = new HRBaseServiceHelper(FLOWENTITY);
        // A row matches when its entrabill equals the form's identifier and its enable field
        // equals the literal string "enable"; any one match counts as open.
        DynamicObject result = flowService.queryOne(new QFilter[]{new QFilter(ENTRABILL, "=", entityName), new QFilter(ENABLE, "=", ENABLE)});
        if (result == null) {
            return false;
        }
        return true;
    }
}
