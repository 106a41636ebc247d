/*
 * After "examination", opens a modal "tssrm_examination" form in new status for the current
 * record's id. The close callback is registered under "tssrm_examination" and claimed by
 * supportCloseCallBack, but handleCloseCallBack does nothing, so closing the dialog leaves the
 * host view unchanged. showExamPage is static and builds its own callback from the plugin.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @Description 考试操作，弹窗实现
 */
public class ExaminationOperate implements AppFileOperate {

    private static final Log logger = LogFactory.getLog(ExaminationOperate.class);

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "examination".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        // There is no key check here; the method relies on supportAfter having matched
        // "examination", and on the host showing a single record whose "id" is read.
        DynamicObject dataEntity = plugin.getView().getModel().getDataEntity();
        Long appFileId = dataEntity.getLong("id");
        logger.info("exam hander,appFileId={}", appFileId);

        showExamPage(appFileId, plugin);
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return "tssrm_examination".equals(closeCallBack.getActionId());
    }

    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        // 不需要处理返回
    }

    /**
     * 打开考试信息页
     *
     * @param appFileId 流程信息主键
     * @param plugin    插件
     */
    public static void showExamPage(Long appFileId, AbstractFormPlugin plugin) {
        IFormView view = plugin.getView();
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("tssrm_examination");
        baseShowParameter.setCustomParam("appFileId", appFileId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        baseShowParameter.setStatus(OperationStatus.ADDNEW);
        // The callback is built here from the plugin, unlike the other dialog openers that take it
        // as a parameter; its action id must equal the one matched in supportCloseCallBack.
        baseShowParameter.setCloseCallBack(new CloseCallBack(plugin, "tssrm_examination"));
        view.showForm(baseShowParameter);
    }

}
