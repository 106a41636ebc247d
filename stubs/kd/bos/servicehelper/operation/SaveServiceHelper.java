package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

/** Stand-in for the platform's direct save: rows go into the in-memory store. */
public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Store.save(object);
        }
        return objects;
    }

    public static void update(DynamicObject[] objects) {
        save(objects);
    }

    public static void update(DynamicObject object) {
        Store.save(object);
    }
}
