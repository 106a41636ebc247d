/*
 * Creates the saved rows that the position tests start from, writing through HostTestData.row or
 * Store.save and returning the saved object so callers can read its generated id.
 */
package kd.tsc.tspr.business.domain.position.service;

import kd.tsc.tspr.business.domain.HostTestData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

/**
 * 职位测试数据
 */
final class PositionTestData {

    private PositionTestData() {
    }

    static DynamicObject save(String entity, Object... fieldValues) {
        return HostTestData.row(entity, fieldValues);
    }

    /** 职位，工作地点为给定城市 */
    static DynamicObject position(String number, String name, String positionStatus, String... cities) {
        DynamicObject position = new DynamicObject("tspr_position");
        position.set("number", number);
        position.set("name", name);
        // status is fixed to A, and the caller's argument only sets positionstatus.
        position.set("status", "A");
        position.set("positionstatus", positionStatus);
        // Each city gets its own admin division, country and work address rows, so a repeated city
        // yields separate rows with the same name.
        for (String city : cities) {
            DynamicObject cityRow = save("bd_admindivision", "name", city);
            DynamicObject country = save("bd_country", "name", "中国");
            DynamicObject workAddr = save("tsrbd_workaddr", "city", cityRow, "country", country);
            position.getDynamicObjectCollection("workaddr").addNew().set("fbasedataid", workAddr);
        }
        return Store.save(position);
    }

    /** 招聘需求，投递邮箱为给定邮箱 */
    static DynamicObject manage(long positionId, long... mailIds) {
        // Mail relations point at the position id, not at the manage row, and one relation is
        // saved per mail id given; none are saved when no id is passed.
        DynamicObject manage = save("tspr_positionmanage", "position", positionId);
        for (long mailId : mailIds) {
            save("tspr_positionmailrelation", "position", positionId, "mailinfo", mailId);
        }
        return manage;
    }

    /** 邮箱抓取的待分配简历 */
    static DynamicObject resume(long mailId, String emailTitle, String attachName, String postPosition) {
        // assignstatus 0 is the unassigned state; the returned tstpm_srrsm row refers to the
        // delivery by its id.
        DynamicObject delivery = save("tstpm_delivery", "emailsource", mailId, "emailtitle", emailTitle,
                "attachname", attachName, "postposition", postPosition, "assignstatus", "0");
        return save("tstpm_srrsm", "delivery", delivery.getLong("id"));
    }

    static DynamicObject load(String entity, long id) {
        return Store.get(entity, id);
    }
}
