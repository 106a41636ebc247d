package kd.tsc.tsrbs.business.domain.common.service;

import java.util.Collections;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

/** Stand-in for the recruitment base form-show helper: builds show parameters with open style, target and custom params. */
public class FormShowHelper {

    public static ListShowParameter createListFormShowParameter(String formId, String targetKey, String billFormId,
                                                                ShowType showType, Map<String, Object> customParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        init(parameter, formId, targetKey, showType, customParams);
        return parameter;
    }

    public static BaseShowParameter createBaseFormShowParameter(String formId, String targetKey, ShowType showType,
                                                                Map<String, Object> customParams) {
        BaseShowParameter parameter = new BaseShowParameter();
        init(parameter, formId, targetKey, showType, customParams);
        return parameter;
    }

    public static FormShowParameter createFormShowParameter(String formId, String targetKey, ShowType showType,
                                                            Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        init(parameter, formId, targetKey, showType, customParams == null ? Collections.emptyMap() : customParams);
        return parameter;
    }

    private static void init(FormShowParameter parameter, String formId, String targetKey, ShowType showType,
                             Map<String, Object> customParams) {
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.getOpenStyle().setTargetKey(targetKey);
        customParams.forEach(parameter::setCustomParam);
    }
}
