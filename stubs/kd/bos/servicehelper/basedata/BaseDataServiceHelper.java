package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's base data service: the base data an org may use are those it created and
 * those shared with all orgs (control strategy "5").
 */
public class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        return new QFilter("createorg", "=", orgId).or(new QFilter("ctrlstrategy", "=", "5"));
    }
}
