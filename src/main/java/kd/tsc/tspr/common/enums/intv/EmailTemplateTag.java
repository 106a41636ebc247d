/*
 * Pairs each element class used in the interview mail's candidate table with its Chinese heading,
 * read through getTag and getDesc.
 */
package kd.tsc.tspr.common.enums.intv;

/**
 * 面试邮件模板中候选人表格的标签（class）与表头
 */
public enum EmailTemplateTag {
    USER_NAME("intv_user_name", "姓名"),
    POSITION_NAME_TAG("intv_position_name", "应聘职位"),
    SEX("intv_sex", "性别"),
    EDUCATION("intv_education", "学历"),
    UNIVERSITY("intv_university", "毕业院校"),
    MAJOR("intv_major", "专业"),
    WORK_YEARS("intv_work_years", "工作年限"),
    OPT("intv_opt", "操作"),
    INTV_OPT_VIEW("intv_opt_view", "查看"),
    SIGN("intv_sign", "登录");

    private final String tag;
    private final String desc;

    EmailTemplateTag(String tag, String desc) {
        this.tag = tag;
        this.desc = desc;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns the fixed text as written, with no resource lookup, unlike AdvertPermEnum.
     */
    public String getDesc() {
        return desc;
    }
}
