package kd.tsc.tsrbd.business.domain.config.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Stand-in for the recruitment system parameters: the value of the tsrbd_syscfgparam row with that number, or null. */
public class ConfigSysCfgParamHelper {

    private ConfigSysCfgParamHelper() {
    }

    public static Object getTSRBDSystemParameter(String paramKey) {
        DynamicObject param = new HRBaseServiceHelper("tsrbd_syscfgparam")
                .queryOne("value", new QFilter[]{new QFilter("number", "=", paramKey)});
        return param == null ? null : param.get("value");
    }
}
