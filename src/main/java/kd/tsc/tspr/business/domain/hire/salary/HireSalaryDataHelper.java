/*
 * Commits one batch of hire salary data inside a single transaction. It first writes back the
 * existing records that HireDataHelper.getNeedInvalidDyByHire returns for the incoming list, then
 * saves the new salary rows. It saves salary bills only when type is false. Finally it updates the
 * application files, locks them and records the operation. Any exception rolls the whole batch
 * back and is reported as a false result instead of being thrown.
 */
package kd.tsc.tspr.business.domain.hire.salary;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.hire.common.HireAppFileDataUpdateService;
import kd.tsc.tspr.business.domain.hire.common.HireDataHelper;
import kd.tsc.tspr.business.domain.hire.common.HireService;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

public class HireSalaryDataHelper {

    private static final Log LOG = LogFactory.getLog(HireSalaryDataHelper.class);

    public static boolean commitSalaryDataForTypeSend(List<DynamicObject> salarylist, List<DynamicObject> salarybill, boolean type) {
        LOG.info("HireSalaryDataHelper.commitSalaryDataForTypeSend type={}", type);
        HRBaseServiceHelper salaryService = new HRBaseServiceHelper("tspr_hiresalary");
        HRBaseServiceHelper salaryBillService = new HRBaseServiceHelper("tspr_hiresalarybill");
        // Fetched before the transaction opens; a null salarylist fails here or on the array
        // copies below, outside the try, so that exception reaches the caller instead of producing
        // false.
        DynamicObject[] salaryLoads = HireDataHelper.getNeedInvalidDyByHire("tspr_hiresalary", salarylist);
        DynamicObject[] salaryarr = new DynamicObject[salarylist.size()];
        salarylist.toArray(salaryarr);
        DynamicObject[] salaryBills = new DynamicObject[salarybill.size()];
        salarybill.toArray(salaryBills);
        // Every write below shares this transaction, so a failure in locking or op recording also
        // undoes the invalidation and the saves.
        TXHandle tx = TX.required();
        try {
            // Stays the direct-salary op type when type is true; only the false branch switches it
            // to the task type, alongside saving the bills.
            OpDefEnum opDefEnum = OpDefEnum.DIRECT_SALARY;
            //原有置失效
            salaryService.update(salaryLoads);
            // The old records are written before the new rows are saved, and both happen before
            // the application files are updated from salarylist.
            salaryService.save(salaryarr);
            //非直接定薪时保存任务
            if (!type) {
                salaryBillService.save(salaryBills);
                opDefEnum = OpDefEnum.HIRE_SALARY_TASK;
            }
            // 更新应聘档案的定薪信息
            HireAppFileDataUpdateService.updateSalary(salarylist);
            // 锁定应聘档案
            HireService.lockAppFiles(salaryarr, AppFileOperateEnum.HIRESALARY, false);
            //记录操作
            HireService.hireOpRecord(salaryarr, opDefEnum);
        } catch (Exception e) {
            // The exception is not rethrown, so callers see a failure only through the false
            // result and this log entry.
            tx.markRollback();
            LOG.error("HireSalaryDataHelper.commitSalaryDataForTypeSend Exception in hireSalary batch init.", e);
            return false;
        } finally {
            tx.close();
        }
        LOG.info("HireSalaryDataHelper.commitSalaryDataForTypeSend  HireSalary batch init success. Update old salary data size:{}.Add  salary data size:{}. Add salaryBill size{}", salaryLoads.length, salarylist.size(),
                salarybill.size());
        return true;
    }
}
