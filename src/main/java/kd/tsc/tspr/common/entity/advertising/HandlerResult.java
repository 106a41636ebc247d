/*
 * Counts advertisements by status: callers pass each status through setAdvStatus and then read the
 * three counters.
 */
package kd.tsc.tspr.common.entity.advertising;

/**
 * 岗位广告状态统计结果
 */
public class HandlerResult {

    /**
     * 发布失败广告数
     */
    private int errorCount;

    /**
     * 已发布广告数
     */
    private int successCount;

    /**
     * 已停用广告数
     */
    private int stopCount;

    /**
     * 按广告状态累计数量：S 已发布，E 发布失败，D 已停用
     *
     * @param advStatus 广告状态
     */
    public void setAdvStatus(String advStatus) {
        // Null and unknown codes change no counter, so the three totals can add up to less than
        // the number of calls; "S".equals(advStatus) also avoids a null dereference.
        if ("S".equals(advStatus)) {
            successCount++;
        } else if ("E".equals(advStatus)) {
            errorCount++;
        } else if ("D".equals(advStatus)) {
            stopCount++;
        }
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getStopCount() {
        return stopCount;
    }
}
