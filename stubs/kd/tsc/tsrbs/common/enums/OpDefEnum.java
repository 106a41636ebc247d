package kd.tsc.tsrbs.common.enums;

/** Stand-in for the tsrbs operation definitions of the operation record; the code is the definition's number, the name its text. */
public enum OpDefEnum {
    ABANDON_EMP_APPFORM("abandon_emp_appform", "放弃录用申请"),
    AGREE_EMP_EXAMINE("agree_emp_examine", "同意录用审批"),
    ARG_INTV("arg_intv", "安排面试"),
    CANCEL_INTV("cancel_intv", "取消面试"),
    CHANG_LINK_STATUS("chang_link_status", "变更环节状态"),
    CREATE("create", "创建应聘档案"),
    DELETE_BGSUR_REPORT("delete_bgsur_report", "删除背调报告"),
    DELETE_EMP_APPFORM("delete_emp_appform", "删除录用申请"),
    DIRECT_SALARY("direct_salary", "直接定薪"),
    DISAGREE_EMP_EXAMINE("disagree_emp_examine", "驳回录用审批"),
    DOWNLOAD_BGSUR_REPORT("download_bgsur_report", "下载背调报告"),
    EDIT_EMPLOY_APPFORM("edit_employ_appform", "编辑录用申请"),
    EDIT_HIRE_JOB_RANK_INTS("edit_hire_job_rank_ints", "编辑定级定薪"),
    EDIT_SALARY("edit_salary", "编辑定薪"),
    ELIMINATE("eliminate", "淘汰"),
    EMPLOY_CONFIRM_FEEDBACK("employ_confirm_feedback", "反馈录用确认"),
    ENTER_BGSUR_RESULT("enter_bgsur_result", "录入背调结果"),
    EVALUATE_INTV("evaluate_intv", "评价面试"),
    EXT_EMP_APPFORM("ext_emp_appform", "发起录用申请"),
    GENERAL_EVA_INTV("general_eva_intv", "综合评价面试"),
    HASTEN_REPLY_INTV("hasten_reply_intv", "催促回复面试"),
    HIRE_APPROVAL("hire_approval", "发起录用审批"),
    HIRE_JOB_RANK_INIT("hire_job_rank_init", "发起定级"),
    HIRE_JOB_RANK_INITSING("hire_job_rank_initsing", "发起定级任务"),
    HIRE_JOB_RANK_INTSING_FEEDBACK("hire_job_rank_intsing_feedback", "反馈定级任务"),
    HIRE_REC_INITIATE("hire_rec_initiate", "发起录用推荐"),
    HIRE_SALARY("hire_salary", "发起定薪"),
    HIRE_SALARY_TASK("hire_salary_task", "发起定薪任务"),
    INTVI_UPDATE_RSM("intvi_update_rsm", "更新简历"),
    LOCK("lock", "锁定"),
    MODIFY_INTV("modify_intv", "修改面试"),
    PRINT_APPFILE("print_appfile", "打印应聘档案"),
    RECOVERY("recovery", "恢复"),
    REPLY_INTV("reply_intv", "回复面试"),
    RESUME_FILTER("resume_filter", "推荐筛选"),
    RESUME_FILTER_FEEDBACK("resume_filter_feedback", "反馈筛选"),
    REVOKE_EMPLOY_APPFORM("revoke_employ_appform", "撤销录用申请"),
    REVOKE_HIRE_JOB_RANK_INTS("revoke_hire_job_rank_ints", "撤销定级任务"),
    REVOKE_SALARY_TASK("revoke_salary_task", "撤销定薪任务"),
    SALARY_TASK_FEEDBACK("salary_task_feedback", "反馈定薪任务"),
    SAVE_TALENT("save_talent", "保存人才"),
    SIGN_IN_INTV("sign_in_intv", "签到面试"),
    SUB_EFF_EMP_APPFORM("sub_eff_emp_appform", "提交生效录用申请"),
    SWITCH_POSITION("switch_position", "转移职位"),
    UNLOCK("unlock", "解锁"),
    UPDATE("update", "更新应聘档案"),
    UPDATE_BGSUR_RESULT("update_bgsur_result", "更新背调结果"),
    UPLOAD_BGSUR_REPORT("upload_bgsur_report", "上传背调报告");

    private final String code;

    private final String name;

    OpDefEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
