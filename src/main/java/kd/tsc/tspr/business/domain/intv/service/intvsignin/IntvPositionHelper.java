/*
 * Returns the position name of the tspr_appfile record with the given id, read from the first row,
 * so the id is expected to exist.
 */
package kd.tsc.tspr.business.domain.intv.service.intvsignin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IntvPositionHelper {

    public static final String POSITION_NAME = "position.name";
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_appfile");

    public String selectIntvPositionById(Long appfile){
        QFilter filter=new QFilter("tspr_appfile.id","=",appfile);
        DynamicObject[] dynamicObjects=hrBaseServiceHelper.query("position",filter.toArray());
        return dynamicObjects[0].get(POSITION_NAME).toString();
    }

}
