/*
 * Test helper that builds a DynamicObject from alternating field-name and value arguments, saves
 * it through Store and reads back its primary key as a long.
 */
package kd.tsc.tspr.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

/**
 * 测试数据：按字段名、值保存一行
 */
public final class HostTestData {

    private HostTestData() {
    }

    public static DynamicObject row(String entity, Object... nameValues) {
        DynamicObject row = new DynamicObject(entity);
        // Arguments are read as pairs, so an odd count fails with ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < nameValues.length; i += 2) {
            row.set((String) nameValues[i], nameValues[i + 1]);
        }
        return Store.save(row);
    }

    public static long id(DynamicObject row) {
        // The cast works only if the key is a Long.
        return (Long) row.getPkValue();
    }
}
