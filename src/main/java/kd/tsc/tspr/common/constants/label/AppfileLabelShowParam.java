/*
 * Bundles the settings that talent label display needs: the form view, the talent data object, the
 * organization id, the categories to exclude, and three flags for showing the user's own labels,
 * allowing edits and folding. All fields are final and set once in the constructor. The flags and
 * the list are stored as passed, so a null flag stays null, and later changes the caller makes to
 * the list show through getExcludeCategorys.
 */
package kd.tsc.tspr.common.constants.label;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * 人才标签展示参数
 */
public class AppfileLabelShowParam {

    private final IFormView view;

    private final DynamicObject appFile;

    private final Boolean showMyLabel;

    private final Boolean canEditLabel;

    private final Boolean fold;

    private final Long orgId;

    private final List<String> excludeCategorys;

    public AppfileLabelShowParam(IFormView view, DynamicObject appFile, Boolean showMyLabel, Boolean canEditLabel,
                                 Boolean fold, Long orgId, List<String> excludeCategorys) {
        this.view = view;
        this.appFile = appFile;
        this.showMyLabel = showMyLabel;
        this.canEditLabel = canEditLabel;
        this.fold = fold;
        this.orgId = orgId;
        this.excludeCategorys = excludeCategorys;
    }

    public IFormView getView() {
        return view;
    }

    public DynamicObject getAppFile() {
        return appFile;
    }

    public Boolean getShowMyLabel() {
        return showMyLabel;
    }

    public Boolean getCanEditLabel() {
        return canEditLabel;
    }

    public Boolean getFold() {
        return fold;
    }

    public Long getOrgId() {
        return orgId;
    }

    public List<String> getExcludeCategorys() {
        return excludeCategorys;
    }
}
