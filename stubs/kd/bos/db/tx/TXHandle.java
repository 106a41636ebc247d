package kd.bos.db.tx;

import kd.bos.store.Store;

/** Stand-in for the platform's transaction handle: the store is rolled back on markRollback. */
public class TXHandle implements AutoCloseable {

    private final Object snapshot = Store.snapshot();

    private boolean rollback;

    public void markRollback() {
        if (!rollback) {
            rollback = true;
            Store.restore(snapshot);
        }
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
    }
}
