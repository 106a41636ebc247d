package kd.tsc.tsrbs.common.utils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.store.Store;

/** Stand-in for the tsrbs base utilities: select-field lists; the fields of an entity. */
public class TSCBaseUtils {

    public static String getSelectPropertiesString(String... properties) {
        return String.join(",", getSelectProperties(properties));
    }

    public static Set<String> getSelectProperties(String... properties) {
        return new LinkedHashSet<>(Arrays.asList(properties));
    }

    /** All fields that rows of the entity carry, as a select string. */
    public static String getSelectProperties(String entityName) {
        return String.join(",", Store.fieldNames(entityName));
    }
}
