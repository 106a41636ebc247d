/*
 * Saves a batch of hire recommendation records and their side effects as one transaction,
 * reporting success as a boolean instead of throwing. The save, the application-file update, the
 * application-file lock and the operation record run in that order under a single handle. Any
 * exception marks the transaction for rollback, is logged, and yields false. The handle is closed
 * on every path.
 */
package kd.tsc.tspr.business.domain.hire.recommend;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.hire.common.HireAppFileDataUpdateService;
import kd.tsc.tspr.business.domain.hire.common.HireService;
import kd.tsc.tspr.business.domain.hire.jobrank.HireJobRankViewService;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 助聘-录用推荐 数据库操作 工具类
 */
public class HireRecommendDataHelper {

    private static final Log logger = LogFactory.getLog(HireJobRankViewService.class);

    public static boolean commitRecommendDataForTypeSend(List<DynamicObject> recommendDys) {
        HRBaseServiceHelper recommendService = new HRBaseServiceHelper("tspr_hirerecommendmodel");
        // The later steps share this handle, so a failure in the lock or the operation record also
        // rolls back the save.
        TXHandle tx = TX.required();
        try {
            recommendService.save(recommendDys.toArray(new DynamicObject[0]));

            HireAppFileDataUpdateService.updateRecommend(recommendDys);

            // 锁定申请档案
            HireService.lockAppFiles(recommendDys.toArray(new DynamicObject[0]), AppFileOperateEnum.HIRERECOMEND, false);

            HireService.hireOpRecord(recommendDys.toArray(new DynamicObject[0]), OpDefEnum.HIRE_REC_INITIATE);
        } catch (Exception e) {
            // The rollback mark has to be set before the finally block closes the handle.
            tx.markRollback();
            logger.error("HireRecommendDataHelper.commitJobRankDataForTypeSend Exception in hireRecommend batch init.", e);
            // The caller operateDy treats false as meaning that every verified application file
            // failed.
            return false;
        } finally {
            tx.close();
        }
        // This is reached only when all steps completed without an exception.
        logger.info("HireRecommendDataHelper.commitJobRankDataForTypeSend  hireRecommend batch init success. Add  jobRank data size:{}", recommendDys.size());
        return true;
    }
}
