/*
 * Writes a background-check status onto one application file by loading it, setting "bgstatus" and
 * saving it back through AppFileHelper.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

/**
 * 背调操作
 */
public class AppFileBGCheckHelper {
    private static final Log LOG = LogFactory.getLog(AppFileBGCheckHelper.class);

    /**
     * 更新背调状态
     *
     * @param pkId     档案id
     * @param bgStatus 背调状态
     */
    public static void updateBGStatus(Long pkId, String bgStatus) {
        LOG.info("updateBGStatus:{},{}", pkId, bgStatus);
        // pkId is unboxed here, so a null id throws NullPointerException before any query runs.
        DynamicObject appFile = AppFileHelper.queryOne(pkId.longValue());
        appFile.set("bgstatus", bgStatus);
        AppFileHelper.update(new DynamicObject[]{appFile});
    }
}
