/*
 * Defines the handler contract used by AppFileOperateService. For each event kind (before item
 * click, item click, before operation, after operation and close callback) a support check is
 * paired with a handler. Every support method defaults to false and every handler to doing
 * nothing, so an implementation overrides only the pairs it needs. A shared refresh helper reloads
 * the list through AppFileListHelper for a list plugin and otherwise invokes the view's refresh
 * operation.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.tsc.tspr.business.domain.appfile.list.AppFileListHelper;

public interface AppFileOperate {

    /**
     * The service calls a handler only after its matching support method has returned true for the
     * same event.
     */
    default boolean supportBeforeItemClick(BeforeItemClickEvent evt) {
        return false;
    }

    default void handleBeforeItemClick(AbstractFormPlugin plugin, BeforeItemClickEvent evt) {
    }

    default boolean supportItemClick(ItemClickEvent evt) {
        return false;
    }

    default void handleItemClick(AbstractFormPlugin plugin, ItemClickEvent evt) {
    }

    default boolean supportBefore(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        return false;
    }

    default void handleBefore(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args) {
    }

    default boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return false;
    }

    default void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
    }

    default boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return false;
    }

    default void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {

    }

    /**
     * 刷新操作，统一放在这里：列表插件刷新列表，否则刷新详情页
     */
    default void refresh(AbstractFormPlugin plugin) {
        if (plugin instanceof AbstractListPlugin) {
            AppFileListHelper.reload((AbstractListPlugin) plugin);
        } else {
            plugin.getView().invokeOperation("refresh");
        }
    }
}
