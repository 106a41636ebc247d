/*
 * Saves a batch of job-rank records and their bills in one transaction. Before saving, it updates
 * the existing job-rank rows that HireDataHelper picks out for the same hires. Inside that
 * transaction it also refreshes application-file data, locks the affected application files and
 * writes an operation record. Any exception rolls all of this back and makes the method return
 * false instead of throwing.
 */
package kd.tsc.tspr.business.domain.hire.jobrank;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.hire.common.HireAppFileDataUpdateService;
import kd.tsc.tspr.business.domain.hire.common.HireDataHelper;
import kd.tsc.tspr.business.domain.hire.common.HireService;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HireJobRankDataHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(HireJobRankDataHelper.class);

    /**写入定岗定级
     * @param jobRanks 定岗定级数据
     * @param jobRankBills 定岗定级单数据
     * @return boolean
     */
    public static boolean commitJobRankDataForTypeSend(List<DynamicObject> jobRanks,List<DynamicObject> jobRankBills){
        HRBaseServiceHelper jobRankService = new HRBaseServiceHelper("tspr_jobrank");
        HRBaseServiceHelper jobRankBillService = new HRBaseServiceHelper("tspr_jobrankbillmodel");

        // This array is updated first inside the transaction, ahead of saving the new records, and
        // its length is logged on success.
        DynamicObject[] jobRankLoads = HireDataHelper.getNeedInvalidDyByHire("tspr_jobrank", jobRanks);
        DynamicObject[] jobRanksArr = new DynamicObject[jobRanks.size()];
        jobRanks.toArray(jobRanksArr);
        DynamicObject[] jobRankBillsArr = new DynamicObject[jobRankBills.size()];
        jobRankBills.toArray(jobRankBillsArr);

        // Order matters: old rows are updated before new rows and bills are saved. The file
        // update, the lock and the operation record share this transaction, so a failure in any of
        // them also undoes the saves.
        TXHandle tx = TX.required();
        try {
            jobRankService.update(jobRankLoads);
            jobRankService.save(jobRanksArr);
            jobRankBillService.save(jobRankBillsArr);

            HireAppFileDataUpdateService.updateJobRank(jobRanks);

            HireService.lockAppFiles(jobRanksArr, AppFileOperateEnum.HIREJOBRANK,false);
            // 业务定义申请单操作记录
            HireService.hireOpRecord(jobRanksArr, OpDefEnum.HIRE_JOB_RANK_INIT);

            LOGGER.info("HireJobRankDataHelper.commitJobRankDataForTypeSend handle new jobRank data success.");
        } catch (Exception e) {
            tx.markRollback();
            LOGGER.error("HireJobRankDataHelper.commitJobRankDataForTypeSend Exception in hireJobRank batch init.",e);
            return false;
        }finally {
            // Closing in finally ends the transaction on both paths; on the error path, the
            // rollback mark set in the catch decides the outcome.
            tx.close();
        }

        LOGGER.info("HireJobRankDataHelper.commitJobRankDataForTypeSend  HireJobRank batch init success. Update old jobRank data size:{}."
                +"Add  jobRank data size:{}. Add jobRankBill size{}",jobRankLoads.length,jobRanks.size(),jobRankBills.size());
        return true;
    }
}
