/*
 * Collects the outcome of an urge run: an overall check flag, the names that failed or passed the
 * checks, messages to show and a mail title. The lists are public and created up front, so callers
 * append to them directly.
 */
package kd.tsc.tspr.business.domain.intv.service.urge;

import java.util.ArrayList;
import java.util.List;

// 催办结果
public class IntvUrgeResultEntity {
    /**
     *  标识
     */
    private boolean utgeCheckRes = true;
    /**
     * 校验失败结果
     */
    public List<String> utgeCheckFailName = new ArrayList<>();
    /**
     * 校验成功结果
     */
    public List<String> utgeCheckSuccessName = new ArrayList<>();
    /**
     * 处理结果提示
     */
    public List<String> showMessages =  new ArrayList<>();
    /**
     * 催办邮件发送标题
     */
    public String showTitileMessage;
    /**
     * The flag starts true, so the result reports success unless a caller sets it false.
     */
    public boolean isUtgeCheckRes() {
        return utgeCheckRes;
    }

    public void setUtgeCheckRes(boolean utgeCheckRes) {
        this.utgeCheckRes = utgeCheckRes;
    }

    public String getShowTitileMessage() {
        return showTitileMessage;
    }

    public void setShowTitileMessage(String showTitileMessage) {
        this.showTitileMessage = showTitileMessage;
    }
}
