/*
 * Holds one pass-or-fail flag with its message; checkResult starts false and checkMessage null, so
 * an untouched instance reports false.
 */
package kd.tsc.tspr.business.domain.intv.service.intvcheck;

// 面试安排校验结果
public class IntvCheckResultEntity {

    private boolean checkResult;
    private String checkMessage;

    public boolean isCheckResult() {
        return checkResult;
    }

    public void setCheckResult(boolean checkResult) {
        this.checkResult = checkResult;
    }

    public String getCheckMessage() {
        return checkMessage;
    }

    public void setCheckMessage(String checkMessage) {
        this.checkMessage = checkMessage;
    }
}
