/*
 * After "regmark", opens a modal "tssrm_examwritten" form in new status for the current record's
 * id, passed as the custom parameter appFileId. When it closes returning "refresh" under action
 * "tssrm_examwritten", the host view is refreshed. showExamWrittenNewPage is static and takes the
 * view and callback, so other callers can reuse it.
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
 * @Description 考试成绩的登记录入处理
 */

public class ExamOperate implements AppFileOperate {

    private static final Log logger = LogFactory.getLog(ExamOperate.class);

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "regmark".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        // Repeats the supportAfter check, so a direct call with another key does nothing.
        if ("regmark".equals(args.getOperateKey())) {
            DynamicObject dataEntity = plugin.getView().getModel().getDataEntity();
            // The id is read from the host model's current data entity, so the host must hold a
            // single application file.
            Long appFileId = dataEntity.getLong("id");
            showExamWrittenNewPage(appFileId, plugin.getView(), new CloseCallBack(plugin, "tssrm_examwritten"));
        }
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return "tssrm_examwritten".equals(closeCallBack.getActionId());
    }

    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        // Only the exact return "refresh" triggers a refresh; anything else, including null, is
        // ignored.
        if ("refresh".equals(closeCallBack.getReturnData())) {
            refresh(plugin);
        }
    }

    /**
     * 打开登记或录入考试成绩页
     *
     * @param appFileId     流程信息主键
     * @param view          视图
     * @param closeCallBack 弹窗关闭回调的参数
     */
    public static void showExamWrittenNewPage(Long appFileId, IFormView view, CloseCallBack closeCallBack) {
        logger.info("showExamWrittenNewPage.{}", appFileId);
        // Unlike the background-survey dialog, no existing record is looked up here; the form
        // always opens in ADDNEW status without a primary key.
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("tssrm_examwritten");
        baseShowParameter.setCustomParam("appFileId", appFileId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        baseShowParameter.setStatus(OperationStatus.ADDNEW);
        baseShowParameter.setCloseCallBack(closeCallBack);
        view.showForm(baseShowParameter);
    }


}
