/*
 * Small entry points for application-file pages: an edit-right check for the current user, a
 * talent portrait page, and a similar-resume lookup that reads the file's standard resume id.
 * GEN_THREAD_POOL is a static pool shared across the class's users.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class AppFileSRHelper {

    private static final Log logger = LogFactory.getLog(AppFileSRHelper.class);

    /**
     * 线程池信息：核心5,最大10
     */
    public static final ThreadPool GEN_THREAD_POOL = ThreadPools.newCachedThreadPool("addCandidateTestDataTasks", 5, 10, "tsc");

    private AppFileSRHelper() {
    }

    /**
     * 相似简历
     */
    public static void showSimilarPage(Long appFileId, IFormView view) {
        logger.info("showSimilarPage.appFileId:{}", appFileId);
        DynamicObject appFile = AppFileHelper.queryOne(appFileId);
        Long stdRsmId = appFile.getLong("stdrsm.id");
    }

    /**
     * 查询有没有编辑权限
     */
    public static boolean hasEditRight(Long appFileId) {
        long userId = TSCRequestContext.getUserId();
        // Edit right is the given permission item in the "tssrm" app. It holds if either the
        // manage check or the charge check in AppFileRightHelper passes for this file.
        return AppFileRightHelper.hasRight(appFileId, "tssrm", userId, "4715a0df000000ac");
    }

    /**
     * 显示人才的画像
     */
    public static void showPortrait(Long appFileId, IFormView view) {
        // Opens the label page for the file in the given view.
        LabelDataHelper.showAppRsmListLabelPage(view, appFileId);
    }


}
