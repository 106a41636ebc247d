package kd.tsc.tsrbd.business.domain.intv.service.questionnaire;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Stand-in for the recruitment base data's questionnaire service: the inspection dimensions of a questionnaire
 * (tsrbd_inspectdim rows of that questionnaire, with their questions and options).
 */
public class QuestionnaireHelper {

    private QuestionnaireHelper() {
    }

    public static DynamicObject[] findInspectDimOpByQuestionnaireId(String questionnaireId) {
        return new HRBaseServiceHelper("tsrbd_inspectdim")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("questionnaire", "=", Long.valueOf(questionnaireId))});
    }
}
