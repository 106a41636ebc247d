/*
 * Links appfiles to their candidates (stdrsm) to count them, check the blacklist and save
 * candidates into talent pools. Each blacklist answer loads the stdrsm id of every tstpm_blacklist
 * row on that call. Saving to a talent pool is a page flow that shares one page cache key.
 * validateTalentRight stores the permitted candidate ids and opens either the pool picker or a
 * result dialog. selectTalentPool stores ids and opens the picker, and saveTalent reads the ids
 * back once a pool is chosen.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 人才与标准简历（候选人）相关工具
 */
public class AppFileStdRsmHelper {

    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tspr_appfile");

    private static final HRBaseServiceHelper BLACK_LIST_HELPER = new HRBaseServiceHelper("tstpm_blacklist");

    private static final HRBaseServiceHelper TALENT_MEMBER_HELPER = new HRBaseServiceHelper("tstpm_talentpoolmember");

    /**
     * 页面缓存：有权限存入人才库的候选人
     */
    private static final String KEY_CANDIDATE_IDS_WITH_RIGHTS = "candidateidswithrights";

    private static final String PROJECT_NAME = "tsc-tspr-business";

    private AppFileStdRsmHelper() {
    }

    /**
     * 同一候选人的其他人才数量
     *
     * @param stdRsmMid 候选人主键
     * @param appFileId 当前人才主键
     */
    public static int queryOtherAppCount(Long stdRsmMid, Long appFileId) {
        // Counts appfiles that share the candidate's stdrsm.mid, leaving out the current one; a
        // candidate with only this appfile gives 0.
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
        // Ids that match no appfile get no entry, so callers get null for them rather than false.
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
        // The prefix is joined directly, so it must end with a dot: "appfile." yields a filter on
        // appfile.stdrsm.id.
        return new QFilter(appFileFieldPre + "stdrsm.id", "not in", getBlackListStdRsmIds());
    }

    private static Set<Long> getBlackListStdRsmIds() {
        // Reads the whole blacklist with no filter on every call and keeps only the distinct
        // candidate ids.
        DynamicObject[] blackLists = BLACK_LIST_HELPER.query("stdrsm", new QFilter[0]);
        return Arrays.stream(blackLists).map(blackList -> blackList.getLong("stdrsm.id")).collect(Collectors.toSet());
    }

    /**
     * 打开候选人（标准简历）页面
     */
    public static void showStandardResumePage(AbstractFormPlugin plugin, long stdRsmId) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tstpm_stdrsm");
        showParameter.setPkId(stdRsmId);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        plugin.getView().showForm(showParameter);
    }

    /**
     * 存入人才库前校验编辑权限：有权限的候选人记入页面缓存；全部有权限时直接选择人才库，
     * 部分有权限时弹出校验结果，确认后回调"savetalent"
     *
     * @param appFileIds 选中的人才
     * @param pageNumber 权限校验的页面
     */
    public static void validateTalentRight(AbstractFormPlugin plugin, List<Long> appFileIds, String pageNumber) {
        List<Long> rightAppFileIds = AppFileRightHelper.hasAppFileRight(appFileIds, TSCRequestContext.getUserId(),
                pageNumber, "4715a0df000000ac", false);
        // Permitted appfiles are mapped to distinct candidate ids, so two appfiles of the same
        // candidate count once.
        List<Long> candidateIds = Arrays.stream(APP_FILE_HELPER.query("stdrsm", new QFilter("id", "in", rightAppFileIds).toArray()))
                .map(appFile -> appFile.getLong("stdrsm.id")).distinct().collect(Collectors.toList());
        // The ids are cached before any branch and even when empty, so a later saveTalent works on
        // this selection.
        plugin.getPageCache().put(KEY_CANDIDATE_IDS_WITH_RIGHTS, SerializationUtils.toJsonString(candidateIds));
        // No permitted candidate shows only a tip. If every appfile is permitted, the pool picker
        // opens straight away. Otherwise a modal shows the outcome with savetalent as its close
        // callback: with 5 selected and 3 permitted, noRightCount is 2.
        if (candidateIds.isEmpty()) {
            plugin.getView().showTipNotification(ResManager.loadKDString("没有所选候选人的编辑权限", "AppFileStdRsmHelper_0", PROJECT_NAME));
        } else if (rightAppFileIds.size() == appFileIds.size()) {
            selectTalentPool(plugin, candidateIds);
        } else {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tspr_savetalentresult");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("candidateIds", candidateIds);
            showParameter.setCustomParam("noRightCount", appFileIds.size() - rightAppFileIds.size());
            showParameter.setCloseCallBack(new CloseCallBack(plugin, "savetalent"));
            plugin.getView().showForm(showParameter);
        }
    }

    /**
     * 选择人才库
     */
    public static void selectTalentPool(AbstractFormPlugin plugin, List<Long> candidateIds) {
        // Re-caching means saveTalent stores the ids passed here, not any ids cached earlier.
        plugin.getPageCache().put(KEY_CANDIDATE_IDS_WITH_RIGHTS, SerializationUtils.toJsonString(candidateIds));
        // The list is built for tstpm_talentpool and then shown as the tstpm_talenttreelistf7
        // form; the close callback's action carries that same form id.
        ListShowParameter showParameter = ShowFormHelper.createShowListForm("tstpm_talentpool", true, 0, true);
        showParameter.setFormId("tstpm_talenttreelistf7");
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "tstpm_talenttreelistf7"));
        plugin.getView().showForm(showParameter);
    }

    /**
     * 有权限的候选人存入选中的人才库
     */
    public static void saveTalent(AbstractFormPlugin plugin, ListSelectedRowCollection talentPools) {
        // Elements come back typed only as Object, so each is turned into a Long through its text
        // below.
        List<?> candidateIds = SerializationUtils.fromJsonString(plugin.getPageCache().get(KEY_CANDIDATE_IDS_WITH_RIGHTS), List.class);
        for (ListSelectedRow talentPool : talentPools) {
            for (Object candidateId : candidateIds) {
                QFilter qFilter = new QFilter("talentpool", "=", talentPool.getPrimaryKeyValue());
                qFilter.and("stdrsm", "=", Long.valueOf(candidateId.toString()));
                // Each pool and candidate pair is checked before saving, so running the save again
                // adds no duplicate members.
                if (!TALENT_MEMBER_HELPER.isExists(qFilter)) {
                    DynamicObject member = TALENT_MEMBER_HELPER.generateEmptyDynamicObject();
                    member.set("talentpool", talentPool.getPrimaryKeyValue());
                    member.set("stdrsm", Long.valueOf(candidateId.toString()));
                    member.set("creator", TSCRequestContext.getUserId());
                    TALENT_MEMBER_HELPER.saveOne(member);
                }
            }
        }
        // The success tip is shown however many members were new, including when all of them
        // already existed.
        plugin.getView().showSuccessNotification(ResManager.loadKDString("已存入人才库", "AppFileStdRsmHelper_1", PROJECT_NAME));
    }
}
