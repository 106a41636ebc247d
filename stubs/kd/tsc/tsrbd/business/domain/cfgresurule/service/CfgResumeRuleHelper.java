package kd.tsc.tsrbd.business.domain.cfgresurule.service;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Stand-in for the recruitment base data's resume rules: a resume is eliminated on a position when another
 * application of that resume on the position has already been eliminated (filestatus "B").
 */
public class CfgResumeRuleHelper {

    private CfgResumeRuleHelper() {
    }

    public static boolean isCandidateEliminated(Long rsmId, Long positionId) {
        QFilter qFilter = new QFilter("appres", "=", rsmId);
        qFilter.and("position", "=", positionId);
        qFilter.and("filestatus", "=", "B");
        return new HRBaseServiceHelper("tspr_appfile").isExists(qFilter);
    }
}
