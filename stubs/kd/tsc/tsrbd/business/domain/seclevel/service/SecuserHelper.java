package kd.tsc.tsrbd.business.domain.seclevel.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for tsrbd's security users: store rows {@code tsrbd_secuser} (userid, status "1" enabled, entry
 * {@code tsrbd_levelentry} of functionlevel = function id, userlevel = the user's level for it).
 */
public class SecuserHelper {

    public static final String SEC_USER = "tsrbd_secuser";

    public static DynamicObject[] querySecUserInfoList() {
        return Store.query(SEC_USER).toArray(new DynamicObject[0]);
    }

    public static DynamicObject queryUserSecurityLevel(Long userId, Long functionId) {
        List<DynamicObject> users = Store.query(SEC_USER, new QFilter("userid", "=", userId), new QFilter("status", "=", "1"));
        for (DynamicObject user : users) {
            for (DynamicObject level : user.getDynamicObjectCollection("tsrbd_levelentry")) {
                if (level.getLong("functionlevel.id") == functionId) {
                    return level.getDynamicObject("userlevel");
                }
            }
        }
        return null;
    }
}
