package kd.tsc.tsrbs.business.domain.rsm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

/**
 * Stand-in for the recruitment cloud's resume service: loads a resume (tstpm_srrsm) with its source system and
 * delivery (tstpm_srrsmdelivery) and its sub-lists (work and education experience) from the store; copies the
 * resume's person data and channel onto an appfile; shows the resume header labels and resume files in a view.
 */
public class RsmCommonService {

    private static final String[] SUB_ENTITIES = {"tstpm_srrsmworkexp", "tstpm_srrsmeduexp"};

    private static final RsmCommonService INSTANCE = new RsmCommonService();

    private RsmCommonService() {
    }

    public static RsmCommonService getInstance() {
        return INSTANCE;
    }

    public static AppResumeBo getAppResumeBo(Long rsmId) {
        DynamicObject rsm = new HRBaseServiceHelper("tstpm_srrsm").queryOne(rsmId);
        if (rsm == null) {
            return null;
        }
        AppResumeBo resumeBo = new AppResumeBo(rsm);
        resumeBo.setTpSys(rsm.getString("tpsys"));
        resumeBo.setDelivery(new HRBaseServiceHelper("tstpm_srrsmdelivery")
                .queryOne("recruchnlnm", new QFilter[]{new QFilter("rsm", "=", rsmId)}));
        return resumeBo;
    }

    public static void loadSRAllListData(AppResumeBo resumeBo) {
        long rsmId = resumeBo.getRsm().getLong("id");
        for (String subEntity : SUB_ENTITIES) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (DynamicObject row : new HRBaseServiceHelper(subEntity).query("", new QFilter[]{new QFilter("rsm", "=", rsmId)})) {
                rows.add(row);
            }
            resumeBo.getDyoCollMap().put(subEntity, rows);
        }
    }

    public static void updateAppFileByAppResume(DynamicObject appFile, AppResumeBo resumeBo) {
        DynamicObject rsm = resumeBo.getRsm();
        appFile.set("appres", rsm);
        appFile.set("name", rsm.getString("fullname"));
        appFile.set("phone", rsm.getString("phone"));
        appFile.set("email", rsm.getString("email"));
    }

    public static void updateAppFileDeliveryByAppResume(DynamicObject appFile, AppResumeBo resumeBo) {
        if (resumeBo.getDelivery() != null) {
            appFile.set("recruchnlnm", resumeBo.getDelivery().getDynamicObject("recruchnlnm"));
        }
    }

    public static void initAppResInfo(DynamicObject appRes, IFormView view) {
        if (appRes == null) {
            return;
        }
        ((Label) view.getControl("lblname")).setText(appRes.getString("fullname"));
        ((Label) view.getControl("lblphone")).setText(appRes.getString("phone"));
        ((Label) view.getControl("lblemail")).setText(appRes.getString("email"));
    }

    /** Shows the file in the container through the preview form. */
    public static void previewFile(String filePath, String targetKey, IFormView view, String formId, boolean isSkipCheckPerm) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setCustomParam("filepath", filePath);
        showParameter.setCustomParam("isskipcheckperm", isSkipCheckPerm);
        view.showForm(showParameter);
    }

    /** Shows the resume's original file ("originalfile"), or hides the original-resume panel when it has none. */
    public void previewOriginalResume(Object appFileId, String originFlex, DynamicObject appRes, String targetKey,
                                      IFormView view, boolean isSkipCheckPerm) {
        String filePath = appRes == null ? "" : appRes.getString("originalfile");
        view.setVisible(!filePath.isEmpty(), originFlex);
        if (!filePath.isEmpty()) {
            previewFile(filePath, targetKey, view, "tstpm_originalrsm", isSkipCheckPerm);
        }
    }
}
