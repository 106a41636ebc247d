package kd.tsc.tsrbs.common.utils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for the tsrbs base utilities: select-field lists. */
public class TSCBaseUtils {

    public static String getSelectPropertiesString(String... properties) {
        return String.join(",", getSelectProperties(properties));
    }

    public static Set<String> getSelectProperties(String... properties) {
        return new LinkedHashSet<>(Arrays.asList(properties));
    }
}
