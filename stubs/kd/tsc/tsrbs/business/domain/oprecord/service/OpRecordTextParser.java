package kd.tsc.tsrbs.business.domain.oprecord.service;

import java.util.EnumMap;
import java.util.Map;

import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * Stand-in for the tsrbs operation-record text parser: fills the text template of an operation definition with the
 * record's properties (${name} placeholders).
 */
public class OpRecordTextParser {

    private static final OpRecordTextParser INSTANCE = new OpRecordTextParser();

    private static final String DEFAULT_TEMPLATE = "${operatorname}${opname}了${bizobjrole}${bizobjname}";

    private static final Map<OpDefEnum, String> TEMPLATES = new EnumMap<>(OpDefEnum.class);

    static {
        TEMPLATES.put(OpDefEnum.RESUME_FILTER, "${operatorname}向${presentee}推荐了应聘${positionname}的${bizobjrole}${bizobjname}");
        TEMPLATES.put(OpDefEnum.RESUME_FILTER_FEEDBACK, "${operatorname}${opnumber}了应聘${positionname}的${bizobjrole}${bizobjname}");
    }

    public static OpRecordTextParser getInstance() {
        return INSTANCE;
    }

    public String parseOprText(Map<String, String> params, OpDefEnum opDef) {
        String text = TEMPLATES.getOrDefault(opDef, DEFAULT_TEMPLATE).replace("${opname}", opDef.getName());
        for (Map.Entry<String, String> param : params.entrySet()) {
            text = text.replace("${" + param.getKey() + "}", param.getValue() == null ? "" : param.getValue());
        }
        return text;
    }
}
