/*
 * Static helpers for applicant-file list plugins. They refresh the list and its child views, build
 * QFilters for in-process status, flow locks and labels, and apply per-process, per-stage
 * configuration to list buttons and columns. putProcInfoToCache stores the position id and stage
 * id in the page cache, and getProcIdAndStgId reads them back. validateCurrOpIsExist uses that
 * pair to reload the operation configuration when a button is clicked. handleOperateBtnAndField
 * fills a caller-owned column map and a visible/hidden operation pair, and setListFieldVisible
 * applies such a column map to the grid.
 */
package kd.tsc.tspr.business.domain.appfile.list;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListGridView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFilePositionHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import kd.tsc.tspr.common.constants.appfile.AppFileListConstants;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.business.domain.process.helper.ProcessConfigModalHelper;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbs.common.utils.ListViewUtils;

import org.apache.commons.lang3.tuple.Pair;

public class AppFileListHelper {

    private static final Log logger = LogFactory.getLog(AppFileListHelper.class);

    /**
     * Control keys of the list operations whose visibility follows process configuration.
     * handleOperateVisible puts each of these keys on either the visible or the hidden side, so a
     * configured operation that is not in this list is ignored there.
     */
    private static final List<String> LIST_ALL_OPERATES = Lists.newArrayList(AppFileOperateEnum.OPENFILLRESADD.getCtrlKey(),
            AppFileOperateEnum.ANALYSISRESADD.getCtrlKey(), AppFileOperateEnum.ADDTAG.getCtrlKey(),
            AppFileOperateEnum.REMOVETAG.getCtrlKey(), AppFileOperateEnum.TRANSFERPOS.getCtrlKey(),
            AppFileOperateEnum.SAVETALENT.getCtrlKey(), AppFileOperateEnum.CHANGESTAGE.getCtrlKey(),
            AppFileOperateEnum.ELIMINATE.getCtrlKey(), AppFileOperateEnum.RECOVER.getCtrlKey(),
            AppFileOperateEnum.LOCK.getCtrlKey(), AppFileOperateEnum.FILTER.getCtrlKey(),
            AppFileOperateEnum.ARRANGEANINTERVIEW.getCtrlKey(), AppFileOperateEnum.HIRERECOMEND.getCtrlKey(),
            AppFileOperateEnum.HIREJOBRANK.getCtrlKey(), AppFileOperateEnum.HIRESALARY.getCtrlKey(),
            AppFileOperateEnum.HIREAPPROVAL.getCtrlKey());

    private AppFileListHelper() {
    }

    /**
     * Refreshes this list only when its view is a ListView. Child views are refreshed in every
     * case.
     */
    public static void reload(AbstractListPlugin listPlugin) {
        if (listPlugin.getView() instanceof ListView) {
            ((ListView)listPlugin.getView()).refresh();
        }
        refreshChildViews(listPlugin);
    }

    /**
     * The page cache entry "childviews" holds a JSON map whose values are page ids. A page id
     * whose view no longer resolves is skipped. For each live child, the refresh operation is
     * invoked and its pending actions are then sent through the parent view so the client sees
     * them.
     */
    public static void refreshChildViews(AbstractListPlugin listPlugin) {
        String childViewStr = listPlugin.getView().getPageCache().get("childviews");
        if (HRStringUtils.isNotEmpty(childViewStr)) {
            Map<String, String> childViews = SerializationUtils.fromJsonString(childViewStr, Map.class);
            for (String childViewPageId : childViews.values()) {
                IFormView view = listPlugin.getView().getView(childViewPageId);
                if (view != null) {
                    view.invokeOperation("refresh");
                    listPlugin.getView().sendFormAction(view);
                }
            }
        }
    }

    /**
     * Returns false for null or empty input and when no app file matches. Otherwise it is true
     * only if every returned row has the same recruproc.id. Ids that match no row are simply not
     * compared. For example, ids 1 and 2 that both belong to process 5 give true, and if one
     * belonged to process 6 the loop would stop with false.
     */
    public static boolean verifySameRecruitmentProcess(List<Long> appFileIds) {
        if (appFileIds == null || appFileIds.isEmpty()) {
            return false;
        }
        HRBaseServiceHelper dbServiceAppFile = new HRBaseServiceHelper("tspr_appfile");
        DynamicObject[] appFiles = dbServiceAppFile.query("recruproc.id", new QFilter("id", "in", appFileIds).toArray());
        if (appFiles == null || appFiles.length == 0) {
            return false;
        }
        boolean result = true;
        Long recruitmentProcessId = null;
        for (DynamicObject appFile : appFiles) {
            Long eachDataRecruitmentProcessId = appFile.getLong("recruproc.id");
            // The first row fixes the reference process id, and every later row is compared
            // against it.
            if (recruitmentProcessId == null) {
                recruitmentProcessId = appFile.getLong("recruproc.id");
            } else {
                if (!eachDataRecruitmentProcessId.equals(recruitmentProcessId)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Success primary keys are cast to Long, so the operation must use Long keys. A null operation
     * result gives an empty, mutable list instead of null.
     */
    public static List<Long> getAfterDoOpPkIds(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        List<Long> appFileIds;
        if (afterDoOperationEventArgs.getOperationResult() != null) {
            appFileIds = afterDoOperationEventArgs.getOperationResult().getSuccessPkIds().stream().map(
                    pkId -> (Long)pkId).collect(Collectors.toList());
        } else {
            appFileIds = Lists.newArrayList();
        }
        return appFileIds;
    }

    public static List<Long> getSelectPkIds(AbstractListPlugin plugin) {
        return ListViewUtils.getSelectPkIds(plugin);
    }

    public static List<Long> getSelectedPkList(AbstractListPlugin plugin, List<Long> pkList) {
        return ListViewUtils.getSelectedPkList(plugin, pkList);
    }

    public static QFilter getIsInProcessQFilter() {
        return new QFilter("filestatus", "in", AppFileConstants.APP_FILE_STATUS_IN);
    }

    /**
     * Keeps app files whose stdrsm.id is not among the current lock keys. It also keeps the app
     * files that are themselves in the locked-id list, so a locked file stays visible while other
     * files of the same resume are excluded.
     */
    public static QFilter getFlowLockQFilter() {
        QFilter unLockQFilter = new QFilter("stdrsm.id", "not in", AppFileFlowLockHelper.getLockKeys());
        QFilter lockedQFilter = new QFilter("id", "in", AppFileFlowLockHelper.getLockedAppFileIdList());
        logger.info("getFlowLockQFilter.qfilter:{},{}", unLockQFilter, lockedQFilter);
        return unLockQFilter.or(lockedQFilter);
    }

    /**
     * labelIdStr is a comma-separated list of label ids that is placed inside both subqueries. A
     * row matches when the app file itself carries one of the labels, or when its appres carries
     * it as an out-resume label.
     */
    public static void setCommonLabelQFilter(SetFilterEvent setFilterEvent, String labelIdStr) {
        String labelRangeAppFileSQL = " ( select ftagobjid from t_tspr_label_tagobj where flabelid in (" + labelIdStr +
                ") and ftagobjtypeid = " + LabelTagObjTypeEnum.APPFILE.getId() + " )";
        String labelRangeResumeSQL = " ( select ftagobjid from t_tstpm_rsmlabel where flabelid in (" + labelIdStr +
                ") and ftagobjtypeid = " + LabelTagObjTypeEnum.OUT_RESUME.getId() + " )";
        logger.info("handleCommonFilter.labelIdStr {}", labelIdStr);
        QFilter labelQFilter = QFilter.sqlExpress("id", "in", labelRangeAppFileSQL).or(
                QFilter.sqlExpress("appres", "in", labelRangeResumeSQL));
        setFilterEvent.getQFilters().add(labelQFilter);
    }

    /**
     * Points the incoming filter at the label name field and restricts it to labels for app files
     * or out-resumes, then looks up the matching label ids in tsrbd_label. It returns a filter
     * over app files tagged with any of those labels, built the same way as in
     * setCommonLabelQFilter.
     */
    public static QFilter getLabelSchemaFilter(QFilter qFilter) {
        qFilter.__setProperty("name");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_label");
        qFilter.and(LabelDataHelper.getLabelQfilter(Lists.newArrayList(LabelTagObjTypeEnum.APPFILE.getId(),
                LabelTagObjTypeEnum.OUT_RESUME.getId())));
        DynamicObjectCollection labelColl = helper.queryOriginalCollection("id", qFilter.toArray());
        QFilter newCandidateSchameQfilter;
        if (labelColl.isEmpty()) {
            // No label matched, so an always-false condition is returned and the list shows no
            // rows instead of being left unfiltered.
            newCandidateSchameQfilter = new QFilter("1", "!=", 1);
        } else {
            // Label ids are joined with commas, for example 11, 12 becomes "11,12", and the result
            // fills the IN list of both subqueries.
            String labelIdStr = labelColl.stream().map(dyo -> dyo.getString("id"))
                    .collect(Collectors.joining(","));
            String labelAppFileSqlFmt = " ( select ftagobjid from t_tspr_label_tagobj where flabelid in (%s) and ftagobjtypeid = %s )";
            String labelRangeAppFileSQL = String.format(labelAppFileSqlFmt, labelIdStr, LabelTagObjTypeEnum.APPFILE.getId());
            String labelResumeSqlFmt = " ( select ftagobjid from t_tstpm_rsmlabel where flabelid in (%s) and ftagobjtypeid = %s )";
            String labelRangeResumeSQL = String.format(labelResumeSqlFmt, labelIdStr, LabelTagObjTypeEnum.OUT_RESUME.getId());
            newCandidateSchameQfilter = QFilter.sqlExpress("id", "in", labelRangeAppFileSQL).or(
                    QFilter.sqlExpress("appres", "in", labelRangeResumeSQL));
        }
        return newCandidateSchameQfilter;
    }

    /**
     * Fills both the caller's operation pair and the column map for the given process and stage.
     * The caller must pass mutable collections.
     */
    public static void handleOperateBtnAndField(long procId, long stgId,
                                                Map<String, Integer> colMap, Pair<Collection<String>, Collection<String>> operationVisibleTuple) {
        logger.info("handleOperateBtnAndField.start.params:{},{}", procId, stgId);
        handleOperateVisible(procId, stgId, operationVisibleTuple);
        handleFieldVisible(procId, stgId, colMap);
        logger.info("handleOperateBtnAndField.result：{},{}", colMap, operationVisibleTuple);
    }

    /**
     * Writes one entry per configured field, keyed by the field's control key. Displayed fields
     * get 11 and hidden fields get 10. Keys without a configuration entry keep whatever the caller
     * already had in the map.
     */
    public static void handleFieldVisible(long procId, long stgId, Map<String, Integer> colMap) {
        DynamicObject[] fieldConfigs = ProcessConfigModalHelper.getFieldConfig(procId, stgId, 1020L);
        for (DynamicObject fieldConfig : fieldConfigs) {
            int isDisplay = fieldConfig.getBoolean("isdisplay") ? 11 : 10;
            colMap.put(fieldConfig.getString("field.ctrlkey"), isDisplay);
        }
        logger.debug("handleFieldVisible.res:{},{},{}", procId, stgId, colMap);
    }

    /**
     * Operations that the stage configuration marks as shown in the list go into the left
     * collection. Every other key in LIST_ALL_OPERATES, including those with no configuration,
     * goes into the right collection. The method only appends, so the pair should start empty.
     */
    public static void handleOperateVisible(long procId, long stgId,
                                            Pair<Collection<String>, Collection<String>> operationVisibleTuple) {
        DynamicObject[] operateConfigs = ProcessConfigModalHelper.getOperateConfig(procId, stgId, 1020L);
        Set<String> visibleOpSet = Arrays.stream(operateConfigs).filter(cfg -> cfg.getBoolean("islistdisplay"))
                .map(cfg -> cfg.getString("operate.ctrlkey")).collect(Collectors.toSet());
        for (String operate : LIST_ALL_OPERATES) {
            if (visibleOpSet.contains(operate)) {
                operationVisibleTuple.getLeft().add(operate);
            } else {
                operationVisibleTuple.getRight().add(operate);
            }
        }
        logger.debug("handleOperateVisible.res:{},{},{}", procId, stgId, operationVisibleTuple);
    }

    /**
     * Returns true and shows a tip when more rows are selected than allowed, and the caller is
     * expected to stop. Exactly maxSelectedNums rows is still accepted. For example, with a limit
     * of 50, selecting 51 rows triggers the tip.
     */
    public static boolean handleOutMaxSelectNum(AbstractListPlugin listPlugin, int maxSelectedNums) {
        BillList billList = listPlugin.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if (selectedRows.size() > maxSelectedNums) {
            listPlugin.getView().showTipNotification(
                    String.format(Locale.ROOT, AppFileResManagerHelper.getMaxNumSelectTip(), maxSelectedNums));
            return true;
        }
        return false;
    }

    /**
     * Empty, refresh and close operation keys are never checked.
     */
    public static void validateCurrOpIsExist(AbstractListPlugin listPlugin, BeforeItemClickEvent evt) {
        if (HRStringUtils.isEmpty(evt.getOperationKey()) || "refresh".equals(evt.getOperationKey()) ||
                "close".equals(evt.getOperationKey())) {
            return;
        }
        // Enum constants are tried in declaration order, and the first one whose op key is a
        // prefix of the clicked key decides the result. A clicked key that matches none passes
        // unchecked.
        for (AppFileOperateEnum value : AppFileOperateEnum.values()) {
            if (evt.getOperationKey().startsWith(value.getOpKey())) {
                long[] procInfoArr = getProcIdAndStgId(listPlugin);
                long procId = procInfoArr[0];
                long stgId = procInfoArr[1];
                Pair<Collection<String>, Collection<String>> operationVisibleTuple = Pair.of(Lists.newArrayList(), Lists.newArrayList());
                handleOperateVisible(procId, stgId, operationVisibleTuple);
                // The matched operation is no longer visible for the cached process and stage, so
                // a data-changed tip is shown and the click is cancelled.
                if (operationVisibleTuple.getLeft().stream().noneMatch(ctrlKey -> value.getCtrlKey().equals(ctrlKey))) {
                    listPlugin.getView().showTipNotification(AppFileResManagerHelper.getDataChangedTip());
                    evt.setCancel(true);
                }
                return;
            }
        }
    }

    /**
     * Returns {procId, stgId}. Both stay 0 when no position id is cached or its management record
     * is not found. The stage id is read only when the position is found. A cached value that is
     * not numeric makes Long.parseLong throw NumberFormatException.
     */
    public static long[] getProcIdAndStgId(AbstractListPlugin listPlugin) {
        long[] procInfoArr = new long[2];
        String posIdStr = listPlugin.getPageCache().get(AppFileListConstants.KET_FILTER_POSITION_ID);
        if (HRStringUtils.isNotEmpty(posIdStr)) {
            long positionId = Long.parseLong(posIdStr);
            String stgIdStr = listPlugin.getPageCache().get(AppFileListConstants.KET_FILTER_RECRUSTG_ID);
            DynamicObject positionManage = AppFilePositionHelper.queryManageInfo(positionId, "recruproc");
            if (positionManage != null) {
                procInfoArr[0] = positionManage.getLong("recruproc.id");
                if (HRStringUtils.isNotEmpty(stgIdStr)) {
                    procInfoArr[1] = Long.parseLong(stgIdStr);
                }
            }
        }
        return procInfoArr;
    }

    /**
     * A position id of 0 clears both cache keys, so getProcIdAndStgId then returns {0, 0}.
     */
    public static void putProcInfoToCache(AbstractListPlugin listPlugin, long positionId, long stgId) {
        if (positionId != 0L) {
            listPlugin.getPageCache().put(AppFileListConstants.KET_FILTER_POSITION_ID, String.valueOf(positionId));
            listPlugin.getPageCache().put(AppFileListConstants.KET_FILTER_RECRUSTG_ID, String.valueOf(stgId));
        } else {
            listPlugin.getPageCache().remove(AppFileListConstants.KET_FILTER_POSITION_ID);
            listPlugin.getPageCache().remove(AppFileListConstants.KET_FILTER_RECRUSTG_ID);
        }
    }

    /**
     * Only the first item of the bill list is handled, and only when it is a ListGridView. Each of
     * its items is cast to IListColumn.
     */
    public static void setListFieldVisible(BillList billList, Map<String, Integer> tplAllColMap) {
        List<Control> items = billList.getItems();
        if (!items.isEmpty() && items.get(0) instanceof ListGridView) {
            ListGridView listGridView = (ListGridView)items.get(0);
            List<Control> listColumns = listGridView.getItems();
            for (Control control : listColumns) {
                IListColumn listColumn = (IListColumn)control;
                // Columns missing from the map get 10, the same value handleFieldVisible stores
                // for a field that is not displayed.
                Integer visibleIntVal = tplAllColMap.get(listColumn.getListFieldKey());
                if (visibleIntVal != null) {
                    listColumn.setVisible(visibleIntVal);
                } else {
                    listColumn.setVisible(10);
                }
            }
        }
    }

}
