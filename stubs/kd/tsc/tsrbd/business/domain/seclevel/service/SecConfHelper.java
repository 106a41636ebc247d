package kd.tsc.tsrbd.business.domain.seclevel.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for tsrbd's security level configuration: a function page is under security levels when a store row
 * {@code tsrbd_secconf} (page, enable "1") says so; the security levels are {@code tsrbd_seclevel} rows (codelevel,
 * enable "1").
 */
public class SecConfHelper {

    public static final String SEC_CONF = "tsrbd_secconf";

    public static boolean querySecurityConf(Long pageId) {
        return !Store.query(SEC_CONF, new QFilter("page", "=", pageId), new QFilter("enable", "=", "1")).isEmpty();
    }

    public static DynamicObject[] querySecLevel() {
        return Store.query("tsrbd_seclevel", new QFilter("enable", "=", "1")).toArray(new DynamicObject[0]);
    }
}
