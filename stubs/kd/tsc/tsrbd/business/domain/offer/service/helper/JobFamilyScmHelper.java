package kd.tsc.tsrbd.business.domain.offer.service.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Stand-in for tsrbd's job family scheme helper: the enabled schemes, or the chosen one. */
public class JobFamilyScmHelper {

    public static QFilter getJobScmFilter(DynamicObject jobScm) {
        QFilter filter = new QFilter("enable", "=", "1");
        if (jobScm != null) {
            filter.and("id", "=", jobScm.getLong("id"));
        }
        return filter;
    }
}
