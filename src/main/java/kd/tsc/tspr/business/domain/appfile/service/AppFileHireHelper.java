/*
 * Builds query filters for the comprehensive-hire scenario and reads application-file statuses.
 * The permission filter comes from AppFileRightHelper, using the current user and a fixed
 * permission item. The blacklist filter is delegated to AppFileStdRsmHelper, and statuses are
 * returned as a map from id to "filestatus".
 */
package kd.tsc.tspr.business.domain.appfile.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @description 应聘档案综合录用相关帮助类
 */
public class AppFileHireHelper {

    private AppFileHireHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 返回拼装好的业务授权过滤条件 (综合录用)
     */
    public static QFilter getManageAppFileQFilter() {
        // With no argument the prefix is fixed to "appfile.", so the queried entity must reach the
        // application file through a field named "appfile".
        return AppFileRightHelper.getAppFileRightQFilter("appfile.", TSCRequestContext.getUserId(), "47150e89000000ac");
    }

    public static QFilter getManageAppFileQFilter(String appFileFieldPre) {
        return AppFileRightHelper.getAppFileRightQFilter(appFileFieldPre + '.', TSCRequestContext.getUserId(), "47150e89000000ac");
    }

    public static QFilter isNotInBlackList(String appFileFieldPre) {
        return AppFileStdRsmHelper.isNotInBlackList(appFileFieldPre);
    }

    public static Map<Long, String> returnAppFileStatus(List<Long> appFileIdList) {
        // Ids with no matching file are simply absent from the map. Collectors.toMap throws
        // NullPointerException if a file's filestatus is null.
        return Arrays.stream(AppFileHelper.queryAppFiles(appFileIdList, "filestatus")).collect(Collectors.toMap(dyo -> dyo.getLong("id"), dyo -> dyo.getString("filestatus")));
    }
}
