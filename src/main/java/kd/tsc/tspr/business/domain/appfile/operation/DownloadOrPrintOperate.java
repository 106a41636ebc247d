/*
 * For any of four download or print operation keys, opens the modal "tssrm_downloadappfilebox"
 * form after the operation. The triggering key is passed both as the close-callback action id and
 * as the custom parameter "operationKey", so the box receives which of the four actions started
 * it.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DownloadOrPrintOperate implements AppFileOperate {

    /**
     * Membership in this set is the only test in supportAfter; adding a key here routes that
     * operation to the box.
     */
    private final Set<String> operates = Sets.newHashSet(
            "downloadappfile", "printappfile", "downloadfile", "printfile"
    );

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs args) {
        return operates.contains(args.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        this.showDownloadAppFileBox(plugin, args);
    }

    private void showDownloadAppFileBox(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tssrm_downloadappfilebox");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, args.getOperateKey()));
        formShowParameter.setCustomParam("operationKey", args.getOperateKey());
        plugin.getView().showForm(formShowParameter);
    }
}
