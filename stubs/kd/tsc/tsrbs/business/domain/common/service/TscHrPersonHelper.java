package kd.tsc.tsrbs.business.domain.common.service;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Stand-in for the recruitment base service's HR person helper: the system user ({@code user} of an {@code hrpi_person} row) of each HR person. */
public class TscHrPersonHelper {

    public Map<Long, DynamicObject> getSysPerByPerId(Set<Long> hrPersonIds) {
        DynamicObject[] persons = new HRBaseServiceHelper("hrpi_person").query("user",
                new QFilter("id", "in", hrPersonIds).toArray());
        Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(persons.length);
        for (DynamicObject person : persons) {
            DynamicObject user = person.getDynamicObject("user");
            if (user != null) {
                result.put(person.getLong("id"), user);
            }
        }
        return result;
    }
}
