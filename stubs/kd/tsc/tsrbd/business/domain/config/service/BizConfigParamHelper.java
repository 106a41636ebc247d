package kd.tsc.tsrbd.business.domain.config.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

/**
 * Stand-in for the tsrbd business configuration pages: a page's saved parameters are one store row of the page's
 * entity number (e.g. {@code tsrbd_adconfig}); a parameter is the value of that row's field, null when not set.
 */
public class BizConfigParamHelper {

    public Object get(String pageId, String key) {
        List<DynamicObject> rows = Store.query(pageId);
        return rows.isEmpty() ? null : rows.get(0).get(key);
    }
}
