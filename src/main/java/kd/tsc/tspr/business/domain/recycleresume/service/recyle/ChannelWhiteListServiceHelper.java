/*
 * Loads every tsrbd_cfgchannlist record whose enable is "1" and whose status is "C"; both filters
 * in the array must hold.
 */
package kd.tsc.tspr.business.domain.recycleresume.service.recyle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ChannelWhiteListServiceHelper {

    public static DynamicObject[] getChannelWhiteList() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_cfgchannlist");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {enableFilter, statusFilter});
    }
}
