package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Stand-in for the HR platform's row copy: copies every property but the id and the ignored ones, optionally under another name. */
public class HRDynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.emptySet());
    }

    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys) {
        copy(source, target, ignoreKeys, Collections.emptyMap());
    }

    /** Copies as above; a property named in {@code transKeys} goes to the target property it maps to. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys, Map<String, String> transKeys) {
        for (String name : new ArrayList<>(source.propertyNames())) {
            if ("id".equalsIgnoreCase(name) || ignoreKeys.stream().anyMatch(name::equalsIgnoreCase)) {
                continue;
            }
            Object value = source.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject rowCopy = rows.addNew();
                    copy(row, rowCopy, ignoreKeys);
                }
            } else {
                target.set(transKeys.getOrDefault(name, name), value);
            }
        }
    }
}
