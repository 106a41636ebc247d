package kd.tsc.tspr.business.domain.appfile.service;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才与标准简历（候选人）相关工具
 */
public class AppFileStdRsmHelper {

    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tspr_appfile");

    private AppFileStdRsmHelper() {
    }

    /**
     * 同一候选人的其他人才数量
     *
     * @param stdRsmMid 候选人主键
     * @param appFileId 当前人才主键
     */
    public static int queryOtherAppCount(Long stdRsmMid, Long appFileId) {
        QFilter qFilter = new QFilter("stdrsm.mid", "=", stdRsmMid);
        qFilter.and("id", "!=", appFileId);
        return APP_FILE_HELPER.count("tspr_appfile", qFilter.toArray());
    }
}
