package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the recruitment base data's question types: question type code -> handler ("1" single choice, "2" multiple choice, "3" short answer). */
public class QuestionContext {

    private static final Map<String, IQuestionHandlerStrategy> STRATEGY_MAP = new HashMap<>(3);

    static {
        STRATEGY_MAP.put("1", () -> "singleChoice");
        STRATEGY_MAP.put("2", () -> "multipleChoice");
        STRATEGY_MAP.put("3", () -> "simpleAnswer");
    }

    private QuestionContext() {
    }

    public static Map getStrategyMap() {
        return STRATEGY_MAP;
    }
}
