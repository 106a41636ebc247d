/*
 * Builds and saves application file rows for the tests in this package and delegates other entity
 * rows to HostTestData.
 */
package kd.tsc.tspr.business.domain.appfile;

import kd.tsc.tspr.business.domain.HostTestData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

/**
 * 测试数据：人才及其引用的数据
 */
final class AppFileTestData {

    private AppFileTestData() {
    }

    /**
     * Saves at once, so callers that set more fields afterwards must save again; each number
     * embeds a fresh store id.
     */
    static DynamicObject appFile(long stdRsmId, String fileStatus) {
        DynamicObject appFile = new DynamicObject("tspr_appfile");
        appFile.set("name", "candidate" + stdRsmId);
        appFile.set("number", "AF-" + Store.newId());
        appFile.set("stdrsm", stdRsmId);
        appFile.set("filestatus", fileStatus);
        return Store.save(appFile);
    }

    static DynamicObject row(String entity, Object... nameValues) {
        return HostTestData.row(entity, nameValues);
    }
}
