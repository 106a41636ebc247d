package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question;

/** Stand-in for the recruitment base data's question-type handler: the name of the type shown on the form. */
public interface IQuestionHandlerStrategy {

    String getQuestionTypeName();
}
