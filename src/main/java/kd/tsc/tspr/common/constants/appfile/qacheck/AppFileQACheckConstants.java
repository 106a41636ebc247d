/*
 * Groups two code enums for qualification checks. Status gives string results "1" to "4", and
 * AuditStatus gives bill states "A" to "C". Each exposes its code through getStatus, and the outer
 * class cannot be instantiated.
 */
package kd.tsc.tspr.common.constants.appfile.qacheck;

/**
 * 资格审查（现场确认）常量
 */
public class AppFileQACheckConstants {

    private AppFileQACheckConstants() {
    }

    /**
     * 资格审查结果
     */
    public enum Status {
        PASS("1"),
        NOT_PASS("2"),
        PENDING("3"),
        NOT_FEEDBACK("4");

        private final String status;

        Status(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * 资格审查单据状态
     */
    public enum AuditStatus {
        TEMP("A"),
        SUBMITED("B"),
        DESERT("C");

        private final String status;

        AuditStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }
}
