/*
 * Builds the fixture rows the hire tests share, each saved through HostTestData or Store.save so
 * later queries can find it. appFile creates an application file together with its organisation,
 * currency, position, department and standard resume. It marks job rank, salary and feedback as
 * pending, then applies the caller's name/value overrides. The remaining helpers add users,
 * persons bound to users, blacklist entries and hire approvals, or turn a form's return data back
 * into an OperationResult.
 */
package kd.tsc.tspr.business.domain.hire;

import kd.tsc.tspr.business.domain.HostTestData;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.store.Store;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;

/**
 * 测试数据：人才、用户、人员与录用单据
 */
public final class HireTestData {

    /**
     * Static helpers only.
     */
    private HireTestData() {
    }

    public static DynamicObject row(String entity, Object... nameValues) {
        return HostTestData.row(entity, nameValues);
    }

    /**
     * 可发起录用的人才：流程中，定岗定级、定薪、录用反馈均为待处理
     */
    public static DynamicObject appFile(String name, Object... nameValues) {
        DynamicObject org = row("bos_org", "name", "org");
        DynamicObject currency = row("bd_currency", "number", "USD", "amtprecision", 2);
        DynamicObject position = row("tspr_position", "name", "position of " + name, "currency", currency);
        // Built unsaved rather than with row, so the defaults below can be replaced by nameValues
        // before the single save at the end.
        DynamicObject appFile = new DynamicObject("tspr_appfile");
        appFile.set("name", name);
        appFile.set("number", "AF-" + name);
        appFile.set("stdrsm", row("tstpm_stdrsm", "name", name));
        appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_IN);
        appFile.set("createorg", org);
        appFile.set("adminorg", row("haos_adminorghr", "name", "dept"));
        appFile.set("position", position);
        appFile.set("empolyfeedbackresult", "W");
        appFile.set("jobrankstatus", "W");
        appFile.set("setsalarystatus", "W");
        appFile.set("employapprlsatatus", " ");
        // nameValues alternates field name and value, and an odd length fails at i + 1; a pair
        // overrides the default set above, e.g. ("setsalarystatus", "I") replaces "W".
        for (int i = 0; i < nameValues.length; i += 2) {
            appFile.set((String) nameValues[i], nameValues[i + 1]);
        }
        return Store.save(appFile);
    }

    public static DynamicObject user(String name) {
        return row("bos_user", "name", name);
    }

    /**
     * HR人员及其系统用户
     */
    public static DynamicObject person(DynamicObject user) {
        return row("hrpi_person", "name", user.getString("name"), "user", user);
    }

    public static void blackList(DynamicObject appFile) {
        // The blacklist entry points at the application file's standard resume, not at the
        // application file.
        row("tstpm_blacklist", "stdrsm", appFile.getDynamicObject("stdrsm"));
    }

    public static void approval(DynamicObject appFile, String status) {
        // Each call adds another approval row stamped with the current time; earlier rows are
        // kept.
        row("tso_hireapproval", "appfile", appFile, "approvalstatus", status, "createtime", new Date());
    }

    public static OperationResult returned(Object returnData) {
        // returnData must be a String holding a serialized OperationResult, otherwise the cast
        // fails.
        return (OperationResult) DataEntitySerializer.deSerializerFromString((String) returnData, null);
    }
}
