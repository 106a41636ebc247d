/*
 * Wraps per-entity HR service helpers taken from ServiceHelperCache, turning empty or missing
 * inputs into an empty result instead of making a call. Loads return a mutable list when rows are
 * found and the shared immutable empty list otherwise, so a caller that adds to a result must
 * first check it is non-empty.
 */
package kd.tsc.tspr.business.domain.intv.service.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class TsrbsHelper {

    private static final int ZERO = 0;

    // 共享的服务助手，仅用于按实体名计数，其余调用按实体名取缓存的助手
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("");

    /**
     * Returns 0 without querying when the entity name or the filter array is empty.
     */
    public static int count(QFilter[] qFilters, String entityName) {
        if (StringUtils.isEmpty(entityName) || ArrayUtils.isEmpty(qFilters)) {
            return ZERO;
        }

        return hrBaseServiceHelper.count(entityName, qFilters);
    }

    /**
     * Loads full objects, but with no filters it returns an empty list instead of loading every
     * row.
     */
    public static List<DynamicObject> selectByFilter(QFilter[] qFilters, String entityName) {
        if (StringUtils.isEmpty(entityName) || ArrayUtils.isEmpty(qFilters)) {
            return Collections.emptyList();
        }

        DynamicObject[] dynamicObjects = ServiceHelperCache.getHrBaseServiceHelper(entityName).loadDynamicObjectArray(qFilters);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }
        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        // addAll returns true here because the array is non-empty, so the filled list is what
        // comes back.
        return Collections.addAll(list, dynamicObjects) ? list : Collections.emptyList();
    }

    public static List<DynamicObject> selectByFilter(String queryColumn, QFilter[] qFilters, String entityName) {
        // The column string is split on commas and rejoined with commas, so spacing such as "id,
        // taskstatus" is kept as written; a null string throws here.
        return selectByFilter(Arrays.asList(queryColumn.split(",")), qFilters, entityName);
    }

    public static List<DynamicObject> selectByFilter(List<String> queryColumnList, QFilter[] qFilters, String entityName) {
        // Unlike the full-object overload, empty or null filters are not rejected here and are
        // passed straight to query.
        if (CollectionUtils.isEmpty(queryColumnList) || StringUtils.isEmpty(entityName)) {
            return Collections.emptyList();
        }

        // Java escape sequences in the joined column list are unescaped before querying.
        String queryColumnStr = StringEscapeUtils.unescapeJava(StringUtils.join(queryColumnList, ","));
        DynamicObject[] dynamicObjects = ServiceHelperCache.getHrBaseServiceHelper(entityName).query(queryColumnStr, qFilters);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }

        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        return Collections.addAll(list, dynamicObjects) ? list : Collections.emptyList();
    }

    /**
     * A null id or an empty entity name returns null without a query.
     */
    public static DynamicObject selectById(Long id, String entityName) {
        if (Objects.isNull(id) || StringUtils.isEmpty(entityName)) {
            return null;
        }

        return ServiceHelperCache.getHrBaseServiceHelper(entityName).queryOne(id);
    }

    public static List<DynamicObject> selectByIdList(List<Long> idList, String entityName) {
        if (CollectionUtils.isEmpty(idList) || StringUtils.isEmpty(entityName)) {
            return Collections.emptyList();
        }

        // Loads every id in one call by primary key.
        DynamicObject[] dynamicObjects = ServiceHelperCache.getHrBaseServiceHelper(entityName).loadDynamicObjectArray(idList.toArray(new Long[idList.size()]));

        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }
        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        return Collections.addAll(list, dynamicObjects) ? list : Collections.emptyList();
    }

    /**
     * An empty array or entity name returns the shared empty Object array instead of saving.
     */
    public static Object[] update(DynamicObject[] objects, String entityName) {
        if (ArrayUtils.isEmpty(objects) || StringUtils.isEmpty(entityName)) {
            return ArrayUtils.EMPTY_OBJECT_ARRAY;
        }

        return ServiceHelperCache.getHrBaseServiceHelper(entityName).update(objects);
    }

    /**
     * entityName is only checked for emptiness; the object is saved through
     * IntvAppfileTaskHelper.updateTasks whatever entity it names.
     */
    public static Object update(DynamicObject object, String entityName) {
        if (Objects.isNull(object) || StringUtils.isEmpty(entityName)) {
            return null;
        }
        return IntvAppfileTaskHelper.getInstance().updateTasks(new DynamicObject[]{object});
    }
}
