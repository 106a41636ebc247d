/*
 * After "savebackgroundsurvey" succeeds, opens a modal background-survey form for the current
 * record's id, with "tssrm_bakgroundsurvey" as the close action. When that form closes returning
 * "refresh", the host view is refreshed. showNewPage is static and takes the view and callback as
 * parameters, so other callers can open the same dialog with their own callback.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.bgsurvey.service.BackgroundSurveyDomainService;
import kd.tsc.tspr.business.domain.bgsurvey.service.BackgroundSurveyKDStringService;

/**
 * @Description 背调信息操作
 */

public class BackgroundSurveyOperate implements AppFileOperate {

    private static final Log logger = LogFactory.getLog(BackgroundSurveyOperate.class);

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "savebackgroundsurvey".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        // Repeats the supportAfter key check, so the method does nothing if it is called directly
        // with another key.
        if ("savebackgroundsurvey".equals(args.getOperateKey())) {
            // The application-file id comes from the host model's current data entity, so the host
            // must be showing a single record.
            DynamicObject dataEntity = plugin.getView().getModel().getDataEntity();
            Long appFileId = dataEntity.getLong("id");
            showNewPage(appFileId, plugin.getView(), new CloseCallBack(plugin, "tssrm_bakgroundsurvey"));
        }
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return "tssrm_bakgroundsurvey".equals(closeCallBack.getActionId());
    }

    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        // Only the exact string "refresh" triggers a refresh; null or any other return data is
        // ignored.
        if ("refresh".equals(closeCallBack.getReturnData())) {
            refresh(plugin);
        }
    }

    /**
     * 打开背调信息弹窗，已有背调信息时打开该记录
     */
    public static void showNewPage(Long appFileId, IFormView view, CloseCallBack closeCallBack) {
        logger.info("show background survey,appFileId={}", appFileId);
        // If a survey already exists for the file, the form opens on that record by primary key
        // with the survey title. Otherwise no key is set and the form opens empty.
        DynamicObject bgSurvey = BackgroundSurveyDomainService.getBackgroundSurveyByAppFile(appFileId);
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        if (bgSurvey != null) {
            baseShowParameter.setPkId(bgSurvey.getPkValue());
            baseShowParameter.setCaption(BackgroundSurveyKDStringService.getTitle());
        }
        baseShowParameter.setFormId("tssrm_bakgroundsurvey");
        // appFileId is passed in both cases, so the form can link a new survey to the file.
        baseShowParameter.setCustomParam("appFileId", appFileId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss value = new StyleCss();
        value.setHeight("320px");
        value.setWidth("700px");
        baseShowParameter.getOpenStyle().setInlineStyleCss(value);
        // The status is ADDNEW in both branches; only the presence of a primary key differs.
        baseShowParameter.setStatus(OperationStatus.ADDNEW);
        baseShowParameter.setCloseCallBack(closeCallBack);
        view.showForm(baseShowParameter);
    }
}
