package kd.tsc.tsrbs.common.enums;

/** Stand-in for the tsrbs operation definitions of the operation record; the code is the definition's number. */
public enum OpDefEnum {
    ABANDON_EMP_APPFORM("abandon_emp_appform"),
    AGREE_EMP_EXAMINE("agree_emp_examine"),
    ARG_INTV("arg_intv"),
    CANCEL_INTV("cancel_intv"),
    CHANG_LINK_STATUS("chang_link_status"),
    CREATE("create"),
    DELETE_BGSUR_REPORT("delete_bgsur_report"),
    DELETE_EMP_APPFORM("delete_emp_appform"),
    DIRECT_SALARY("direct_salary"),
    DISAGREE_EMP_EXAMINE("disagree_emp_examine"),
    DOWNLOAD_BGSUR_REPORT("download_bgsur_report"),
    EDIT_EMPLOY_APPFORM("edit_employ_appform"),
    EDIT_HIRE_JOB_RANK_INTS("edit_hire_job_rank_ints"),
    EDIT_SALARY("edit_salary"),
    ELIMINATE("eliminate"),
    EMPLOY_CONFIRM_FEEDBACK("employ_confirm_feedback"),
    ENTER_BGSUR_RESULT("enter_bgsur_result"),
    EVALUATE_INTV("evaluate_intv"),
    EXT_EMP_APPFORM("ext_emp_appform"),
    GENERAL_EVA_INTV("general_eva_intv"),
    HASTEN_REPLY_INTV("hasten_reply_intv"),
    HIRE_APPROVAL("hire_approval"),
    HIRE_JOB_RANK_INIT("hire_job_rank_init"),
    HIRE_JOB_RANK_INITSING("hire_job_rank_initsing"),
    HIRE_JOB_RANK_INTSING_FEEDBACK("hire_job_rank_intsing_feedback"),
    HIRE_REC_INITIATE("hire_rec_initiate"),
    HIRE_SALARY("hire_salary"),
    HIRE_SALARY_TASK("hire_salary_task"),
    INTVI_UPDATE_RSM("intvi_update_rsm"),
    LOCK("lock"),
    MODIFY_INTV("modify_intv"),
    PRINT_APPFILE("print_appfile"),
    RECOVERY("recovery"),
    REPLY_INTV("reply_intv"),
    RESUME_FILTER("resume_filter"),
    RESUME_FILTER_FEEDBACK("resume_filter_feedback"),
    REVOKE_EMPLOY_APPFORM("revoke_employ_appform"),
    REVOKE_HIRE_JOB_RANK_INTS("revoke_hire_job_rank_ints"),
    REVOKE_SALARY_TASK("revoke_salary_task"),
    SALARY_TASK_FEEDBACK("salary_task_feedback"),
    SAVE_TALENT("save_talent"),
    SIGN_IN_INTV("sign_in_intv"),
    SUB_EFF_EMP_APPFORM("sub_eff_emp_appform"),
    SWITCH_POSITION("switch_position"),
    UNLOCK("unlock"),
    UPDATE("update"),
    UPDATE_BGSUR_RESULT("update_bgsur_result"),
    UPLOAD_BGSUR_REPORT("upload_bgsur_report");

    private final String code;

    OpDefEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name();
    }
}
