/*
 * Queries the interview group entity (tspr_intvgroup) for chosen columns, with optional filters.
 * It also offers a shortcut that fetches the administrative division column of the groups in one
 * round.
 */
package kd.tsc.tspr.business.domain.intv.service;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class IntvGroupHelper {
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_intvgroup");


    public static DynamicObject[] selectAdminDivisionByRoundId(Long roundId) {
        QFilter qFilter = new QFilter("roundid", "=", roundId);
        return selectColumn("admindivision", qFilter.toArray());
    }


    /**
     * Passes null filters, so no filtering condition is applied.
     */
    public static DynamicObject[] selectColumn(String queryColumn) {
        return selectColumnList(Collections.singletonList(queryColumn), null);
    }

    public static DynamicObject[] selectColumn(String queryColumn, QFilter[] qFilters) {
        return selectColumnList(Collections.singletonList(queryColumn), qFilters);
    }

    public static DynamicObject[] selectColumnList(List<String> queryColumnList, QFilter[] qFilters) {
        // The column names are joined with commas and Java escapes are unescaped to form the
        // select list.
        String queryColumnStr = StringEscapeUtils.unescapeJava(StringUtils.join(queryColumnList, ","));
        return hrBaseServiceHelper.query(queryColumnStr,qFilters);
    }

}
