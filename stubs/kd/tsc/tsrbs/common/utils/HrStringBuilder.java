package kd.tsc.tsrbs.common.utils;

/** Stand-in for tsrbs's string builder wrapper: appends several parts at once. */
public class HrStringBuilder {

    private final StringBuilder builder;

    public HrStringBuilder(StringBuilder builder) {
        this.builder = builder;
    }

    public HrStringBuilder multAppend(String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
