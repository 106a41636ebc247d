package kd.tsc.tsrbs.business.domain.common.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/** Stand-in for the recruitment base service's controlled-data filters: enabled, audited rows of the given org. */
public class ControlledDataCommonHelper {

    public static List<QFilter> getEnableAndPassStatusQFilter(String appId, String entityNumber, Long orgId) {
        return Lists.newArrayList(new QFilter("enable", QCP.equals, "1"), new QFilter("status", QCP.equals, "C"),
                new QFilter("createorg", QCP.equals, orgId));
    }
}
