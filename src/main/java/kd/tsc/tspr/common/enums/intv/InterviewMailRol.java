/*
 * Lists the roles that can receive an interview mail.
 */
package kd.tsc.tspr.common.enums.intv;

/**
 * 面试邮件接收角色
 */
public enum InterviewMailRol {
    CANDIDATE, INTERVIEWER, RECEPTIONIST, CC
}
