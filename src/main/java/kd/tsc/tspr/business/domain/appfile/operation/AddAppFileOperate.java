/*
 * Reacts after an add-candidate-related operation has finished on an applicant form by opening the
 * next page. supportAfter claims the five keys in ADD_OP_SETS, and handleAfter, called by
 * AppFileOperateService, acts only when the operation result is present and successful. Depending
 * on the key it opens the fill-in add page through AppFileHelper, an add-candidate tab, a modal
 * resume-import start form, or an invite-update tab for the current record's resume id.
 * viewimtresult is accepted but opens nothing here.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;

public class AddAppFileOperate implements AppFileOperate {
    private static final Log logger = LogFactory.getLog(AddAppFileOperate.class);


    /**
     * A key listed here is claimed by supportAfter. If it has no case in handleAfter it falls
     * through to default and shows nothing.
     */
    private final static Set<String> ADD_OP_SETS = Sets.newHashSet(
            "openfillresadd",
            "analysisresadd",
            "importtpladd",
            "viewimtresult",
            "inviteupdate");


    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        return ADD_OP_SETS.contains(operateKey);
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        logger.info("handleAfter.opkey:{}", args.getOperateKey());
        // A missing result or a failed operation leads to no follow-up page.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {

            switch (args.getOperateKey()) {
                case "openfillresadd":
                    AppFileHelper.showFillAddCandidatePage(plugin.getView());
                    break;

                case "analysisresadd":
                    // Opens the tstpm_addcandidate form in a new main tab with no extra
                    // parameters.
                    plugin.getView().showForm(FormShowHelper.createFormShowParameter(
                            "tstpm_addcandidate", null, ShowType.MainNewTabPage, null));
                    break;
                case "importtpladd":
                    importSysTpl(plugin);
                    break;
                case "inviteupdate":
                    inviteUpdateRsm(plugin);
                    break;
                // viewimtresult passes supportAfter but is treated as a no-op, the same as any
                // unmatched key.
                case "viewimtresult":
                default:
                    break;
            }

        }
    }

    private void inviteUpdateRsm(AbstractFormPlugin plugin) {
        // Expects the form model's data entity to carry an appres reference, whose id is taken as
        // the resume id.
        DynamicObject appFileObject = plugin.getView().getModel().getDataEntity();
        handleAppFileInviteUpdate(appFileObject.getLong("appres.id"), plugin);
    }

    private void importSysTpl(AbstractFormPlugin plugin) {
        // Sized for the five entries below, which are all passed as custom parameters to the modal
        // tsrbs_importstart form. CheckRightAppId is deliberately put with a null value.
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(5);
        params.put("ServiceAppId", "tsrbs");
        params.put("CheckRightAppId", null);
        params.put("BillFormId", "tssrm_appfile_view");
        params.put("ListName", "候选人列表");
        params.put("ImportPlugin", "kd.tsc.tsrbs.formplugin.web.resume.ImportResumePlugin");
        plugin.getView().showForm(FormShowHelper.createFormShowParameter("tsrbs_importstart", null, ShowType.Modal, params));
    }

    private void handleAppFileInviteUpdate(long rsmId, AbstractFormPlugin plugin) {
        FormShowParameter showParameter = FormShowHelper.createFormShowParameter(
                "tstpm_srrsminviteupdate", null, ShowType.MainNewTabPage,null);
        // The resume id reaches the new tab as the custom parameter objId.
        showParameter.setCustomParam("objId", rsmId);
        plugin.getView().showForm(showParameter);
    }
}
