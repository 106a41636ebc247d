package kd.bos.orm.query;

/** Stand-in for the platform's query option that makes entry joins distinct (no effect on the in-memory store). */
public class WithEntityEntryDistinctable {

    private static final WithEntityEntryDistinctable INSTANCE = new WithEntityEntryDistinctable();

    public static WithEntityEntryDistinctable get() {
        return INSTANCE;
    }
}
