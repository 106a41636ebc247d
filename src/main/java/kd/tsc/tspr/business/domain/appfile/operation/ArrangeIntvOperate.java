/*
 * Gates the "arrangeaninterview" operation on application files at three points. Before it runs, a
 * list selection is cancelled if the list helper reports more than the allowed count, or if the
 * selected records do not share one position and one stage. After a successful run, the
 * arrange-interview form opens for the resulting keys, narrowed to the list selection when the
 * host is a list. When a dialog closes, the "tssrm_argintv" action refreshes the host, and the
 * operate-result action reopens the arrange-interview form with the returned keys.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tspr.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

/**
 * @description 安排面试流程操作
 */
public class ArrangeIntvOperate implements AppFileOperate {

    private static final Log logger = LogFactory.getLog(ArrangeIntvOperate.class);

    /**
     * 安排面试最大选取人个数
     */
    private static final int ARRANGEINTV_MAX_SELECT_NUM = 200;


    @Override
    public boolean supportBefore(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        // The event source is cast to FormOperate because only its operate key decides whether
        // this class takes part in the before-event.
        FormOperate operate = (FormOperate) beforeDoOperationEventArgs.getSource();
        return "arrangeaninterview".equals(operate.getOperateKey());
    }

    /**
     * 后端校验， 选择人员必须为同职位同环节的
     */
    @Override
    public void handleBefore(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args) {
        // The count check only applies to list hosts; the early return keeps the position/stage
        // query from running on a selection that is already rejected.
        if (plugin instanceof AbstractListPlugin
                && AppFileListHelper.handleOutMaxSelectNum((AbstractListPlugin) plugin, ARRANGEINTV_MAX_SELECT_NUM)) {
            args.setCancel(true);
            return;
        }
        List<Long> appFileIds = args.getListSelectedData().stream().map(e -> (Long) e.getPrimaryKeyValue()).collect(Collectors.toList());
        // Only the position and stage ids are fetched for the selected primary keys, which is all
        // the comparison below reads.
        DynamicObject[] appFiles = AppFileHelper.queryAppFiles(TSCBaseUtils.getSelectPropertiesString("position.id", "recrustg.id"), new QFilter("id", "in", appFileIds).toArray());
        // The first loaded record is the reference that every record is compared to; for example,
        // positions 10 and 10 with stages 3 and 4 fail on the stage, so the error shows and the
        // operation is cancelled.
        Long positionId = appFiles[0].getLong("position.id");
        Long stageId = appFiles[0].getLong("recrustg.id");
        if (!Arrays.stream(appFiles).allMatch(dyo -> HRObjectUtils.equals(positionId, dyo.getLong("position.id"))
                && HRObjectUtils.equals(stageId, dyo.getLong("recrustg.id")))) {
            plugin.getView().showErrorNotification(ResManager.loadKDString("只能对同职位同环节的候选人进行安排面试", "ArrangeIntvOperate_0", "tsc-tspr-business", new Object[0]));
            args.setCancel(true);
        }
    }

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "arrangeaninterview".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        logger.info("arrangeIntvOp.handleAfter.start.{}", args.getOperateKey());
        // On failure the operation result is shown and the arrange-interview form is not opened.
        if (!args.getOperationResult().isSuccess()) {
            AppFileOpHelper.showOperationResult(plugin, args);
            return;
        }
        List<Long> pkIds = AppFileListHelper.getAfterDoOpPkIds(args);
        if (plugin instanceof AbstractListPlugin) {
            // Keys from the operation result are narrowed against the list selection before the
            // form opens.
            pkIds = AppFileListHelper.getSelectedPkList((AbstractListPlugin) plugin, pkIds);
        }
        //安排面试
        AppFileOpHelper.showFormArrangeInterview(pkIds, plugin, "");
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        // Two different dialogs report back here: the arrange-interview form itself and the
        // operate-result dialog.
        return "arrangeaninterviewoperateresult".equals(closeCallBack.getActionId())
                || "tssrm_argintv".equals(closeCallBack.getActionId());
    }

    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        if ("tssrm_argintv".equals(closeCallBack.getActionId())) {
            refresh(plugin);
        } else {
            List<Object> returnData = (List<Object>) closeCallBack.getReturnData();
            // A null return, from a dialog closed without data, leaves the view unchanged.
            if (returnData != null) {
                // Each element goes through toString and Long.valueOf, so both Long and
                // numeric-string elements work; a non-numeric element would throw
                // NumberFormatException.
                List<Long> pkIds = returnData.stream().map(Object::toString).map(Long::valueOf).collect(Collectors.toList());
                if (plugin instanceof AbstractListPlugin) {
                    pkIds = AppFileListHelper.getSelectedPkList((AbstractListPlugin) plugin, pkIds);
                }
                //安排面试
                AppFileOpHelper.showFormArrangeInterview(pkIds, plugin, "");
            }
        }
    }
}
