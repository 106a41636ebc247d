package kd.tsc.tsrbs.business.domain.rsm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

/**
 * Stand-in for the recruitment cloud's resume service: loads a resume (tstpm_srrsm) with its source system and
 * delivery (tstpm_srrsmdelivery) and its sub-lists (work and education experience) from the store.
 */
public class RsmCommonService {

    private static final String[] SUB_ENTITIES = {"tstpm_srrsmworkexp", "tstpm_srrsmeduexp"};

    private RsmCommonService() {
    }

    public static AppResumeBo getAppResumeBo(Long rsmId) {
        DynamicObject rsm = new HRBaseServiceHelper("tstpm_srrsm").queryOne(rsmId);
        if (rsm == null) {
            return null;
        }
        AppResumeBo resumeBo = new AppResumeBo(rsm);
        resumeBo.setTpSys(rsm.getString("tpsys"));
        resumeBo.setDelivery(new HRBaseServiceHelper("tstpm_srrsmdelivery")
                .queryOne("recruchnlnm", new QFilter[]{new QFilter("rsm", "=", rsmId)}));
        return resumeBo;
    }

    public static void loadSRAllListData(AppResumeBo resumeBo) {
        long rsmId = resumeBo.getRsm().getLong("id");
        for (String subEntity : SUB_ENTITIES) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (DynamicObject row : new HRBaseServiceHelper(subEntity).query("", new QFilter[]{new QFilter("rsm", "=", rsmId)})) {
                rows.add(row);
            }
            resumeBo.getDyoCollMap().put(subEntity, rows);
        }
    }
}
