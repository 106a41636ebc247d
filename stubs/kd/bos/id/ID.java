package kd.bos.id;

import kd.bos.store.Store;

/** Stand-in for the platform's id generator: fresh ids from the in-memory store. */
public class ID {

    public static long genLongId() {
        return Store.newId();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }

    public static String genStringId() {
        return String.valueOf(Store.newId());
    }
}
