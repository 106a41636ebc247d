/*
 * Opens parts of an application file page inside the caller's view. Both header overloads show
 * tstpm_head_template in view mode inside the container named by targetKey and record the new page
 * id in the parent's page cache. The portrait method builds a label parameter from the view and
 * file and hands display to AppFileTabHelper. Label editing there depends on which form hosts the
 * view.
 */
package kd.tsc.tspr.business.domain.appfile.form;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.common.constants.label.AppfileLabelShowParam;

import org.apache.commons.lang3.StringUtils;

public class AppFileFormHelper {

    private static final Log LOG = LogFactory.getLog(AppFileFormHelper.class);


    /**
     * Fixes page_type to "1"; the file id is sent under both appFileId and id.
     */
    public static void showAppFileHeaderForm(IFormView view, long appFileId, String targetKey, Long orgId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCustomParam("appFileId", appFileId);
        showParameter.setCustomParam("id", appFileId);
        showParameter.setCustomParam("useorg", orgId);
        showParameter.setCustomParam("page_type", "1");
        showParameter.setCustomParam("pagenumber", "tspr_qacheck");
        showParameter.setFormId("tstpm_head_template");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setSendToClient(true);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        // Stored before showForm so later parent-view code can find the embedded header page by
        // this key; each call overwrites the previous page id.
        view.getPageCache().put("tstpm_head_templatepageid", showParameter.getPageId());
        view.showForm(showParameter);
    }

    /**
     * Same as the overload above except page_type comes from the caller, so passing "1" behaves
     * identically.
     */
    public static void showAppFileHeaderForm(IFormView view, long appFileId, String targetKey, String pageType, Long orgId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCustomParam("appFileId", appFileId);
        showParameter.setCustomParam("id", appFileId);
        showParameter.setCustomParam("useorg", orgId);
        showParameter.setCustomParam("page_type", pageType);
        showParameter.setCustomParam("pagenumber", "tspr_qacheck");
        showParameter.setFormId("tstpm_head_template");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setSendToClient(true);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        view.getPageCache().put("tstpm_head_templatepageid", showParameter.getPageId());
        view.showForm(showParameter);
    }

    public static void showAppFilePortraitForm(IFormView view, DynamicObject appFileDy, String targetKey, Long orgId) {
        LOG.info("AppFileFormHelper.showAppFilePortraitForm.start");
        // Only the host form id matters here; every other host form leaves label editing enabled.
        String formId = view.getFormShowParameter().getFormId();
        boolean isCanEditLabel = true;
        // 该页面不允许修改标签信息
        if (StringUtils.equals("tssrm_appfile_viewmabr", formId)){
            isCanEditLabel = false;
        }
        // 标签
        AppfileLabelShowParam appfileLabelShowParam = new AppfileLabelShowParam(view, appFileDy, true, isCanEditLabel, false, null, null);
        AppFileTabHelper.showAppFileDefaultLabelPage(appfileLabelShowParam);
        LOG.info("AppFileFormHelper.showAppFilePortraitForm.end");
    }

}
