package kd.tsc.tspr.business.domain.appfile.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才与标准简历（候选人）相关工具
 */
public class AppFileStdRsmHelper {

    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tspr_appfile");

    private static final HRBaseServiceHelper BLACK_LIST_HELPER = new HRBaseServiceHelper("tstpm_blacklist");

    private AppFileStdRsmHelper() {
    }

    /**
     * 同一候选人的其他人才数量
     *
     * @param stdRsmMid 候选人主键
     * @param appFileId 当前人才主键
     */
    public static int queryOtherAppCount(Long stdRsmMid, Long appFileId) {
        QFilter qFilter = new QFilter("stdrsm.mid", "=", stdRsmMid);
        qFilter.and("id", "!=", appFileId);
        return APP_FILE_HELPER.count("tspr_appfile", qFilter.toArray());
    }

    /**
     * 人才的候选人是否在黑名单中（true为在黑名单）
     *
     * @param appFileIds 人才主键
     */
    public static Map<Long, Boolean> getBlackListMap(List<Long> appFileIds) {
        DynamicObject[] appFiles = APP_FILE_HELPER.query("stdrsm", new QFilter("id", "in", appFileIds).toArray());
        Set<Long> blackStdRsmIds = getBlackListStdRsmIds();
        Map<Long, Boolean> blackListMap = new HashMap<>(appFiles.length);
        for (DynamicObject appFile : appFiles) {
            blackListMap.put(appFile.getLong("id"), blackStdRsmIds.contains(appFile.getLong("stdrsm.id")));
        }
        return blackListMap;
    }

    /**
     * 候选人不在黑名单中的人才过滤条件
     *
     * @param appFileFieldPre 人才字段前缀
     */
    public static QFilter isNotInBlackList(String appFileFieldPre) {
        return new QFilter(appFileFieldPre + "stdrsm.id", "not in", getBlackListStdRsmIds());
    }

    private static Set<Long> getBlackListStdRsmIds() {
        DynamicObject[] blackLists = BLACK_LIST_HELPER.query("stdrsm", new QFilter[0]);
        return Arrays.stream(blackLists).map(blackList -> blackList.getLong("stdrsm.id")).collect(Collectors.toSet());
    }
}
