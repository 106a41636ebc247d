/*
 * Lists the interview mail kinds: add, edit variants, cancel variants and evaluation reminders.
 */
package kd.tsc.tspr.common.enums.intv;

/**
 * 面试邮件类型
 */
public enum InterviewMailType {
    ADD, EDIT, EDIT_UPDATE, EDIT_ADD_INTERVIEW, EDIT_CANCEL_INTERVIEW, CANCEL, CANCEL_SINGLE, URGE_EVALUATION
}
