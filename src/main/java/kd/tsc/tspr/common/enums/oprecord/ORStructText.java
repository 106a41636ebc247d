/*
 * Text templates for operation records. Each constant holds a pattern with %s placeholders that
 * the caller fills in order, from three slots (ARG_INTV, REPLY_INTV) up to five
 * (ALTERNATIVE_EVA_INTV).
 */
package kd.tsc.tspr.common.enums.oprecord;

/**
 * 操作记录文本模板
 */
public enum ORStructText {
    ARG_INTV("%s为%s安排了面试：%s"),
    MODIFY_INTV("%s修改了%s的面试：%s"),
    CANCEL_INTV("%s取消了%s的面试：%s"),
    HASTEN_REPLY_INTV("%s催促%s答复面试：%s"),
    SIGN_IN_INTV("%s面试签到：%s，签到状态：%s"),
    MODIFY_SIGN_IN_INTV("%s修改了%s的面试签到状态：%s，签到状态：%s"),
    REPLY_INTV("%s答复面试：%s，%s"),
    REPLY_INTV_OTHER("%s答复面试：%s，%s，原因：%s"),
    MODIFY_REPLY_INTV("%s修改了%s的面试答复：%s，答复：%s"),
    GENERAL_EVA_INTV("%s修改了%s的面试总评：%s，总评：%s"),
    GENERAL_EVA_INTV_AUTO("%s的面试总评：%s，总评：%s"),
    EVALUATE_INTV("%s评价了%s的面试：%s，评价结果：%s"),
    ALTERNATIVE_EVA_INTV("%s代%s评价了%s的面试：%s，评价结果：%s");

    /**
     * The raw template, kept unfilled; getText returns it as is, so callers must supply one value
     * per %s.
     */
    private final String text;

    ORStructText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
