/*
 * Handles locking and unlocking of an applicant's flow, from toolbar buttons and from operations.
 * Before a barlock or barunlock click it checks the current record's lock state and cancels the
 * click with a tip when the record is already in the requested state; the click handler itself
 * only logs. After lock or unlock it refreshes the view. After lockright or unlockright it builds
 * number-name pairs, from the selected rows on a list or from the open record on a form, and opens
 * a confirm through AppFileFlowLockHelper.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 申请人流程锁定操作
 */
public class AppFileFlowLockOperate implements AppFileOperate {
    private static final Log logger = LogFactory.getLog(AppFileFlowLockOperate.class);

    /**
     * Toolbar item keys. supportBeforeItemClick and supportItemClick both match only these two.
     */
    private static final String BAR_LOCK = "barlock";
    private static final String BAR_UNLOCK = "barunlock";

    @Override
    public boolean supportBeforeItemClick(BeforeItemClickEvent evt) {
        return BAR_LOCK.equals(evt.getItemKey()) || BAR_UNLOCK.equals(evt.getItemKey());
    }

    @Override
    public void handleBeforeItemClick(AbstractFormPlugin plugin, BeforeItemClickEvent evt) {
        //校验前置条件
        DynamicObject appFile = plugin.getView().getModel().getDataEntity();
        // Example: barlock on a record that isLocked reports as locked shows the locked warning
        // and cancels, and barunlock on an unlocked record shows the unlock warning and cancels.
        // Any other combination lets the click go on.
        boolean locked = AppFileFlowLockHelper.isLocked(appFile);
        if (BAR_LOCK.equals(evt.getItemKey()) && locked) {
            plugin.getView().showTipNotification(AppFileResManagerHelper.getLockedWarn(AppFileOperateEnum.LOCK.getOpName().loadKDString()));
            // Cancelling the event stops the click from proceeding to the lock step.
            evt.setCancel(true);
        } else if (BAR_UNLOCK.equals(evt.getItemKey()) && !locked) {
            plugin.getView().showTipNotification(AppFileResManagerHelper.getUnLockOneWarn());
            evt.setCancel(true);
        }
    }

    @Override
    public boolean supportItemClick(ItemClickEvent evt) {
        return BAR_LOCK.equals(evt.getItemKey()) || BAR_UNLOCK.equals(evt.getItemKey());
    }

    @Override
    public void handleItemClick(AbstractFormPlugin plugin, ItemClickEvent evt) {
        // AppFileOperateService registers this class only in its before-item-click and
        // after-operation lists, so this handler is not reached through that service.
        logger.info("handleItemClick.lockOp.start");
    }

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "lock".equals(afterDoOperationEventArgs.getOperateKey())
                || "unlock".equals(afterDoOperationEventArgs.getOperateKey())
                || "lockright".equals(afterDoOperationEventArgs.getOperateKey())
                || "unlockright".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        // The lock or unlock has already run, so only the view needs reloading. refresh chooses
        // between a list reload and a form refresh.
        if ("lock".equals(args.getOperateKey()) || "unlock".equals(args.getOperateKey())) {
            refresh(plugin);
        } else if (plugin instanceof AbstractListPlugin) {
            // Each selected row becomes a (number, name) pair, so with three rows selected the
            // confirm receives three pairs. The cast relies on a list plugin's view being an
            // IListView.
            ListSelectedRowCollection adminSelectedRows = ((IListView) plugin.getView()).getSelectedRows();
            List<Pair<String, String>> numberNamePairList = adminSelectedRows.stream().map(row ->
                    Pair.of(row.getNumber(), row.getName())).collect(Collectors.toList());
            // In this branch any key other than unlockright is lockright, because supportAfter
            // admits only four keys and lock and unlock were handled above.
            if ("unlockright".equals(args.getOperateKey())) {
                AppFileFlowLockHelper.showUnLockConfirm(plugin, numberNamePairList);
            } else {
                AppFileFlowLockHelper.showLockConfirm(plugin, numberNamePairList);
            }
        } else {
            DynamicObject dataEntity = plugin.getView().getModel().getDataEntity();
            // On a form the pair list holds just the open record's number and name.
            ArrayList<Pair<String, String>> numberNamePairList = Lists.newArrayList(Pair.of(dataEntity.getString("number"),
                    dataEntity.getString("name")));
            if ("lockright".equals(args.getOperateKey())) {
                AppFileFlowLockHelper.showLockConfirm(plugin, numberNamePairList);
            } else if ("unlockright".equals(args.getOperateKey())) {
                AppFileFlowLockHelper.showUnLockConfirm(plugin, numberNamePairList);
            }
        }
    }

}
