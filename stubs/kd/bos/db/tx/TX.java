package kd.bos.db.tx;

/** Stand-in for the platform's transactions on the in-memory store. */
public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle required(String name) {
        return new TXHandle();
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
