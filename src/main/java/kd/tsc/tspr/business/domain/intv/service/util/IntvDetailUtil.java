/*
 * Keeps interview invitation tasks (tspr_appfiletask) and their linked records in step from the
 * invitation detail page: sign-in status, reply, overall evaluation and cancellation. Each update
 * writes a status code onto a DynamicObject in place, logs an operation record through
 * IntvOpRecordService, and saves through TsrbsHelper or IntvAppfileTaskHelper. Overall evaluation
 * and cancellation run inside a TX.required transaction that is marked for rollback on failure and
 * always closed in finally. Cancelling a single set of tasks cascades upward: evaluations, then
 * interview tasks and arrangements or group rounds, then cancellation mail and asynchronous
 * meeting cancellation.
 */
package kd.tsc.tspr.business.domain.intv.service.util;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tspr.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tspr.business.domain.intv.service.intvmail.IntvMailCancelHelper;
import kd.tsc.tspr.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tspr.common.enums.oprecord.ORStructText;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 应约详情页的一些列操作
 */
public class IntvDetailUtil {

    /**
     * Used for the error logs in the transactional methods and for the warn and info traces in
     * handle.
     */
    private static final Log log = LogFactory.getLog(IntvDetailUtil.class);

    /**
     * One shared mail helper for both branches of sendMessage; it is public, so other code can
     * reach the same instance.
     */
    public static final IntvMailCancelHelper MAIL_HELPER = IntvMailCancelHelper.getInstance();

    /**
     * 修改签到状态
     * @param appFileTask 应约任务
     * @param signInStatus 签到状态
     * @return 修改应约任务
     */
    public static Object updateSignInStatus(DynamicObject appFileTask, String signInStatus) {
        // Returns null and changes nothing when the task is null, the code is empty, or the task's
        // taskstatus is not "A" (in progress). Callers must treat null as "not updated".
        if (isInvalid(appFileTask, signInStatus)) {
            return null;
        }

        // The code is stored before the label is chosen. Any code other than A or B is logged as
        // 未到场, so an unexpected "X" gets the same label as "C".
        appFileTask.set("signinstatus", signInStatus);
        String status = "";
        if (HRStringUtils.equals(signInStatus, "A")) {
            status = "未签到";
        } else if (HRStringUtils.equals(signInStatus, "B")) {
            status = "已签到";
        } else {
            status = "未到场";
        }
        // The task must carry both its application and its argintv with interviewtitle loaded; a
        // missing argintv fails with a NullPointerException before anything is saved.
        DynamicObject appFile = appFileTask.getDynamicObject("application");
        String interviewtitle = appFileTask.getDynamicObject("argintv").getString("interviewtitle");
        // The operation record is written before the task save below, and with no transaction
        // here, so a failing save leaves the record in place.
        IntvOpRecordService.getInstance().modifyCommonOR(appFile,status, OpDefEnum.SIGN_IN_INTV, ORStructText.MODIFY_SIGN_IN_INTV,interviewtitle);
        return TsrbsHelper.update(appFileTask, "tspr_appfiletask");
    }

    /**
     * 更新邀约答复
     * @param appFileTask 应约任务
     * @param applyStatus 邀约状态
     * @return 邀约任务 bos 对象
     */
    public static Object updateReplyStatus(DynamicObject appFileTask, String applyStatus) {
        // Uses the same guard as the sign-in update: null, an empty code or a task that is not in
        // progress returns null.
        if (isInvalid(appFileTask, applyStatus)) {
            return null;
        }

        // The reply code goes into applicationanswer. Codes other than A and B are logged as 不参加.
        appFileTask.set("applicationanswer", applyStatus);
        String status = "";
        if (HRStringUtils.equals(applyStatus, "A")) {
            status = "未答复";
        } else if (HRStringUtils.equals(applyStatus, "B")) {
            status = "参加";
        } else {
            status = "不参加";
        }
        DynamicObject appFile = appFileTask.getDynamicObject("application");
        String interviewtitle = appFileTask.getDynamicObject("argintv").getString("interviewtitle");
        IntvOpRecordService.getInstance().modifyCommonOR(appFile,status, OpDefEnum.REPLY_INTV, ORStructText.MODIFY_REPLY_INTV,interviewtitle);

        // Saves the task with the new answer and returns whatever TsrbsHelper.update returns.
        return TsrbsHelper.update(appFileTask, "tspr_appfiletask");
    }

    /**
     * 更新 总体评价
     * @param appFileTask 应约任务
     * @param totalResult 总体结果：A 通过 B 不通过 C 待定
     */
    public static void updateTotalResult(DynamicObject appFileTask, String totalResult) {
        // An invalid input returns silently, without opening a transaction.
        if (isInvalid(appFileTask, totalResult)) {
            return;
        }

        TXHandle txHandle = null;
        try {
            // All writes below commit or roll back together: the task, the evaluations, the
            // arrangement and the interview tasks.
            txHandle = TX.required("tssrm_total_result");
            appFileTask.set("intvevlstatus", totalResult);
            // 更改 应约任务 状态为评价完成
            updateAppFileTask(Collections.singletonList(appFileTask), "C");
            // Only enabled evaluations that belong to this one task are fetched.
            List<DynamicObject> intvEvlList = getIntvEvlListByAppFileTask(appFileTask);
            if (CollectionUtils.isEmpty(intvEvlList)) {
                // Throwing here reaches the catch, which rolls back the task change made just
                // above.
                throw new RuntimeException("intvEvlList is empty!");
            }

            // 更新评价 评价状态为面试结束
            updateIntvEvl(intvEvlList, "B");
            // Labels the result for the record: A gives 通过, B gives 不通过, and any other code gives
            // 待定.
            String status = "";
            if (HRStringUtils.equals(totalResult, "A")) {
                status = "通过";
            } else if (HRStringUtils.equals(totalResult, "B")) {
                status = "不通过";
            } else {
                status = "待定";
            }
            DynamicObject appFile = appFileTask.getDynamicObject("application");
            String interviewtitle = appFileTask.getDynamicObject("argintv").getString("interviewtitle");
            IntvOpRecordService.getInstance().modifyCommonOR(appFile,status, OpDefEnum.GENERAL_EVA_INTV,ORStructText.GENERAL_EVA_INTV,interviewtitle);

            // Both tspr_appfiletask and tspr_intvtask are filtered on argintv.id, so this one
            // filter serves both queries.
            QFilter qFilter = new QFilter("argintv.id", "=", appFileTask.getLong("argintv.id"));
            List<DynamicObject> appFileTaskList
                    = TsrbsHelper.selectByFilter("id, taskstatus", qFilter.toArray(), "tspr_appfiletask");

            // 如果筛选到应约任务中没有未完成的任务。那么对应的面试安排的状态为 已结束， 面试任务的状态为 已结束
            if (appFileTaskList.stream().noneMatch(IntvDetailUtil::isUnFinishTask)) {
                // 更新面试安排的状态为 已结束
                DynamicObject argIntv = TsrbsHelper.selectById(appFileTask.getLong("argintv.id"), "tspr_argintv");
                // Reached only when no task of the arrangement is unfinished, where a null or
                // empty taskstatus counts as unfinished. The query runs after this task was saved
                // as "C". Example: tasks with statuses C, B, C end the arrangement, but statuses
                // C, A leave it open.
                updateArgIntv(Collections.singletonList(argIntv), "B");

                // 更新面试任务的状态为 已结束
                List<DynamicObject> intvTaskList
                        = TsrbsHelper.selectByFilter("id, taskstatus", qFilter.toArray(), "tspr_intvtask");
                // Every interview task of the arrangement is set to "B" (ended).
                updateIntvTask(intvTaskList, "B");
            }

        } catch (Exception e) {
            // The rollback is marked only if TX.required returned a handle. Rethrowing the caught
            // Exception compiles without a throws clause because the try body can throw only
            // unchecked exceptions.
            log.error("update totalResult error -> ", e);
            Optional.ofNullable(txHandle).ifPresent(TXHandle::markRollback);
            throw e;
        } finally {
            // The handle is closed on both success and failure; a rollback marked above takes
            // effect here.
            Optional.ofNullable(txHandle).ifPresent(TXHandle::close);
        }
    }

    /**
     * 取消面试
     * @param argIntvList 面试安排列表
     * @param appFileTaskList 应约任务列表
     * @param isAppFile true 为 单个取消， false 为整体取消
     * @return true 为成功 false 为失败
     */
    public static Boolean cancelIntv(List<DynamicObject> argIntvList, List<DynamicObject> appFileTaskList, Boolean isAppFile) {
        // A null flag returns false before any transaction is opened.
        if (Objects.isNull(isAppFile)) {
            return false;
        }

        TXHandle txHandle = null;
        try {
            // A null task list skips cancelSingleIntv. An empty, non-null list makes it throw,
            // which is caught below and turned into false.
            txHandle = TX.required("cancelIntv");
            if (isAppFile) {
                Optional.ofNullable(appFileTaskList).ifPresent(IntvDetailUtil::cancelSingleIntv);
                IntvOpRecordService.getInstance ()
                        .cancelIntvOR (appFileTaskList,OpDefEnum.CANCEL_INTV,ORStructText.CANCEL_INTV);

            } else {
                Optional.ofNullable(argIntvList).ifPresent(IntvDetailUtil::cancelTotalIntv);
            }
        } catch (Throwable e) {
            // Every Throwable, including the RuntimeExceptions thrown by cancelSingleIntv, is
            // logged and rolled back and reported as false instead of being propagated.
            log.error("cancelIntv error info is -> ", e);
            Optional.ofNullable(txHandle).ifPresent(TXHandle::markRollback);
            return false;
        } finally {
            Optional.ofNullable(txHandle).ifPresent(TXHandle::close);
        }

        // Returned only when the whole cancellation ran without any exception.
        return true;
    }

    /**
     * Cancelling whole arrangements is left to ArgIntvHelper.setCancelStatus, with a fresh helper
     * for each arrangement. No other status is changed on this path.
     */
    private static void cancelTotalIntv(List<DynamicObject> argIntvList) {
        // 调用调度接口取消任务
        argIntvList.forEach(argIntv -> {
            ArgIntvHelper argIntvHelper = new ArgIntvHelper();
            argIntvHelper.setCancelStatus(argIntv);
        });
    }

    /**
     * Order matters: the tasks are saved as "B" before all tasks of the affected arrangements are
     * fetched again, so the cancelled state is seen by the checks in step 7 and in handle.
     */
    private static void cancelSingleIntv(List<DynamicObject> appFileTaskList) {
        if (CollectionUtils.isEmpty(appFileTaskList)) {
            throw new RuntimeException("cancel single interview appFileTaskList is null!");
        }

        // step 1. 获得所有安排面试 ID List（可能是多个）
        List<Long> argIntvIdList = getDistinctArgIntvIdList(appFileTaskList);

        // step 2. 将所有的应约任务状态修改为取消
        updateAppFileTask(appFileTaskList, "B");

        // step 3. 获取所有的安排面试对象列表
        List<DynamicObject> argIntvList = TsrbsHelper.selectByIdList(argIntvIdList, "tspr_argintv");
        // Fails when none of the arrangement ids resolve, which rolls back the step 2 update.
        if (CollectionUtils.isEmpty(argIntvList)) {
            throw new RuntimeException("cancel single interview argIntvList is empty!");
        }

        // Matches every task and interview task of the affected arrangements, not only the ones
        // passed in.
        QFilter argIntvIdFilter = new QFilter("argintv.id", "in", argIntvIdList);
        // step 4. 获取所有安排面试的应约任务列表
        List<DynamicObject> allAppFileTaskList = TsrbsHelper.selectByFilter(argIntvIdFilter.toArray(), "tspr_appfiletask");

        // step 5. 获取所有安排面试的面试任务列表（同面试组）
        List<DynamicObject> intvTaskList = TsrbsHelper.selectByFilter(argIntvIdFilter.toArray(), "tspr_intvtask");

        // step 6. 获取所有安排面试的评价列表（取消订单）
        List<DynamicObject> intvEvlList = getIntvEvlList(argIntvIdFilter, appFileTaskList);
        // An evaluation whose handlestatus and interviewstatus are both other than "A" blocks the
        // cancellation. The exception undoes the earlier changes.
        if (isAlreadyEvlExists(intvEvlList)) {
            throw new RuntimeException("cancel single interview already evaluation exists!");
        }

        // 更改评价 状态为已经取消
        updateIntvEvl(intvEvlList, "C");

        // step 7. 判断应约任务状态列表中是否包含非取消状态的情况 ---- 如果没有 --> 全部取消
        if (!isNotCancelStatusExists(allAppFileTaskList)) {

            // step 7.1. A->是 --> 更新面试任务状态 ---> 取消
            updateIntvTask(intvTaskList, "C");

            // step 7.2. B-->是 --> 更新面试安排状态 ---> 取消
            updateArgIntv(argIntvList, "C");

            // step 7.3. C-->是 --> 调用的调度对接接口取消
            sendMessage(argIntvList, Lists.newArrayListWithCapacity(1), Boolean.FALSE);
            // Reached only when every task of the affected arrangements is now "B". Mail goes out
            // through the arrangement branch of sendMessage, and each meeting cancellation is
            // queued on the pool without waiting for it.
            for (DynamicObject argIntv : argIntvList) {
                ArgIntvHelper.INTV_THREAD_POOL.execute(() -> ArgIntvHelper.getInstance().cancelMeetingByArgIntv(argIntv));
            }


        } else {
            // step 7. 判断应约任务状态列表中是否包含非取消状态的情况 ---- 如果有 --> 部分取消
            // 如果面试组中的任何一轮的应约任务都“取消”的情况下 --> 此轮面试组取消
            Map<Long, List<DynamicObject>> allAppFileTaskMap
                    = allAppFileTaskList.stream().collect(Collectors.groupingBy(allAppFileTask -> allAppFileTask.getLong("intvgroup.id")));
            // Partial cancellation is decided separately for each intvgroup.id. Example: group 7
            // with tasks B, B and group 8 with tasks B, A give one handle call per group.
            allAppFileTaskMap.forEach((intvGroupId, groupAppFileTaskList) ->
                    handle(intvGroupId, groupAppFileTaskList, intvTaskList, appFileTaskList));
        }
    }

    /**
     * isSingle must not be null, because it is unboxed. An empty input for the chosen branch sends
     * nothing.
     */
    public static void sendMessage(List<DynamicObject> argIntvList, List<DynamicObject> appFileList, Boolean isSingle) {
        if (isSingle) {
            if (CollectionUtils.isEmpty(appFileList)) {
                return;
            }

            // Groups application ids by arrangement. Tasks (arg 1, app 10), (1, 11) and (2, 12)
            // give {1: [10, 11], 2: [12]}.
            Map<Long, List<Long>> map= new HashMap<>();
            appFileList.stream().collect(Collectors.groupingBy(appFile -> appFile.getLong("argintv.id")))
                    .forEach((argIntvId,newAppFileTaskList)->{
                        List<Long> appIdList = newAppFileTaskList
                                .stream().map(appFile -> appFile.getLong("application.id"))
                                .collect(Collectors.toList());
                        map.put(argIntvId,appIdList);
                    });
            MAIL_HELPER.processCancel (map);
        } else {
            if (CollectionUtils.isEmpty(argIntvList)) {
                return;
            }
            // The whole-arrangement form of processCancel takes the arrangement objects
            // themselves.
            MAIL_HELPER.processCancel(argIntvList);
        }

    }

    /**
     * Decides the state of one group round after a partial cancellation. Any null or empty input
     * only logs a warning and returns.
     */
    private static void handle(Long intvGroupId, List<DynamicObject> groupAppFileTaskList,
                               List<DynamicObject> intvTaskList, List<DynamicObject> appFileTaskList) {
        if (Objects.isNull(intvGroupId) || CollectionUtils.isEmpty(groupAppFileTaskList)
                || CollectionUtils.isEmpty(intvTaskList) || CollectionUtils.isEmpty(appFileTaskList)) {
            log.warn("cancelSingleIntv handle method return, has null value int the input parameter!");
            return;
        }

        // Groups with no task in the cancelled batch are left untouched.
        if (isNotCancelGroup(intvGroupId, appFileTaskList)) {
            log.warn("is not cancel group!");
            return;
        }

        // Keeps only the interview tasks of this round.
        List<DynamicObject> groupIntvTaskList = intvTaskList.stream()
                .filter(intvTask -> intvGroupId.equals(intvTask.getLong("intvgroup.id")))
                .collect(Collectors.toList());

        // If every task of the round is now "B", its interview tasks become "C" and a meeting
        // cancellation is queued for each task's group.
        if (!isNotCancelStatusExists(groupAppFileTaskList)) {
            log.info("is not cancel status exists, all cancel");
            // --> 如果全部是“取消”状态 --> 修改此轮面试任务的状态为 取消
            updateIntvTask(groupIntvTaskList, "C");
            // 调用的调度对接接口取消
            groupIntvTaskList.forEach(groupIntvTask -> {
                DynamicObject group = groupIntvTask.getDynamicObject("intvgroup");
                ArgIntvHelper.INTV_THREAD_POOL.execute(() -> ArgIntvHelper.getInstance().cancelMeetingByRound(group));
            });
        } else {
            // If some tasks remain but none is in progress ("A"), the round's interview tasks are
            // ended with "B". Otherwise they stay as they are.
            log.info("partial cancel");
            // --> 如果不是全部是“取消”状态且没有进行中的应约任务 --> 修改此轮面试任务的状态为 已结束
            if (!isProcessingStatusExists(groupAppFileTaskList)) {
                updateIntvTask(groupIntvTaskList, "B");
            }
        }

        // 取消面试，自动给应聘者发送邮件
        sendMessage(null, appFileTaskList, Boolean.TRUE);
    }

    /**
     * 校验应约任务及参数是否无效（为空或应约任务状态不是进行中）
     * @param appFileTask 应约任务
     * @param validateStr 校验的字符串
     * @return 是否无效
     */
    private static Boolean isInvalid(DynamicObject appFileTask, String validateStr) {
        // taskstatus "A" means in progress. Any other status, including null, makes the input
        // invalid.
        return Objects.isNull(appFileTask) || StringUtils.isEmpty(validateStr)
                || !"A".equals(appFileTask.getString("taskstatus"));
    }

    private static List<DynamicObject> getIntvEvlListByAppFileTask(DynamicObject appFileTask) {
        // 按应约任务获取有效的评价
        QFilter qFilter = new QFilter("appfiletask", "=", appFileTask.getLong("id"))
                .and("enable", "=", "1");

        // The filter compares appfiletask with the task's id and requires enable equal to "1".
        return TsrbsHelper.selectByFilter(qFilter.toArray(), "tspr_intvevl");
    }

    /**
     * 获取应约任务相关的评价 列表
     * @param intvIdFilter 面试列表 ID
     * @param appFileTaskList 应约任务列表
     * @return 评价列表
     */
    private static List<DynamicObject> getIntvEvlList(QFilter intvIdFilter,
                                                      List<DynamicObject> appFileTaskList) {
        // Narrows the arrangement filter to the applications of the given tasks, so only their
        // evaluations are selected.
        List<Long> appIdList = getAppIdListByAppFileTaskList(appFileTaskList);
        QFilter appIdFilter = intvIdFilter.and(new QFilter("application.id", "in", appIdList));

        return TsrbsHelper.selectByFilter(appIdFilter.toArray(), "tspr_intvevl");
    }

    private static List<Long> getAppIdListByAppFileTaskList(List<DynamicObject> appFileTaskList) {
        return appFileTaskList.stream()
                .map(appFileTask -> appFileTask.getLong("application.id"))
                .collect(Collectors.toList());
    }

    /**
     * distinct keeps the first-seen order, and an arrangement shared by several tasks is loaded
     * once.
     */
    private static List<Long> getDistinctArgIntvIdList(List<DynamicObject> appFileTaskList) {
        return appFileTaskList.stream()
                .map(argAppFile -> argAppFile.getLong("argintv.id"))
                .distinct()
                .collect(Collectors.toList());
    }

    private static boolean isNotCancelGroup(Long intvGroupId, List<DynamicObject> appFileTaskList) {
        // True when no task in the batch belongs to the group.
        return appFileTaskList.stream().noneMatch(appFileTask -> intvGroupId.equals(appFileTask.getLong("intvgroup.id")));
    }

    private static boolean isNotCancelStatusExists(List<DynamicObject> allAppFileTaskList) {
        // True when at least one task is not "B". An empty list gives false, which is read as "all
        // cancelled".
        return allAppFileTaskList.stream().anyMatch(appFileTask -> !"B".equals(appFileTask.getString("taskstatus")));
    }

    private static boolean isAlreadyEvlExists(List<DynamicObject> evlList) {
        return evlList.stream().anyMatch(evl -> !"A".equals(evl.getString("handlestatus"))
                && !"A".equals(evl.getString("interviewstatus")));
    }

    private static boolean isProcessingStatusExists(List<DynamicObject> appFileTaskList) {
        // True when at least one task is still "A".
        return appFileTaskList.stream().anyMatch(appFileTask -> "A".equals(appFileTask.getString("taskstatus")));
    }

    private static boolean isUnFinishTask(DynamicObject appFileTask) {
        // A null or empty status is treated as "A" and so counts as unfinished.
        return "A".equals(StringUtils.isEmpty(appFileTask.getString("taskstatus"))
                ? "A" : appFileTask.getString("taskstatus"));
    }

    /**
     * Statuses are set in place. The helper saves each task together with its application file.
     */
    private static void updateAppFileTask(List<DynamicObject> appFileTaskList, String taskStatus) {
        List<DynamicObject> updateAppFileTaskList = appFileTaskList.stream()
                .map(appFileTask -> setAppFileTaskStatus(appFileTask, taskStatus))
                .collect(Collectors.toList());

        IntvAppfileTaskHelper.getInstance().updateAppfileTaskAndAppfile(updateAppFileTaskList.toArray(new DynamicObject[0]));
    }

    /**
     * Writes interviewstatus on each arrangement in place, then saves them all in one update call.
     */
    private static void updateArgIntv(List<DynamicObject> argIntvList, String status) {
        List<DynamicObject> updateArgIntvList = argIntvList.stream()
                .map(argIntv -> setIntvStatus(argIntv, status))
                .collect(Collectors.toList());
        TsrbsHelper.update(updateArgIntvList.toArray(new DynamicObject[0]), "tspr_argintv");
    }

    /**
     * Sets handlestatus: "B" after an overall evaluation, "C" on cancellation.
     */
    public static void updateIntvEvl(List<DynamicObject> intvEvlList, String status) {
        List<DynamicObject> updateIntvEvlList = intvEvlList.stream()
                .map(intvEvl -> setIntvEvlStatus(intvEvl, status))
                .collect(Collectors.toList());
        TsrbsHelper.update(updateIntvEvlList.toArray(new DynamicObject[0]), "tspr_intvevl");
    }

    /**
     * An empty list still reaches TsrbsHelper.update, as an empty array.
     */
    private static void updateIntvTask(List<DynamicObject> intvTaskList, String status) {
        List<DynamicObject> updateIntvTaskList
                = intvTaskList.stream().map(intvTask -> setIntvTaskStatus(intvTask, status)).collect(Collectors.toList());
        TsrbsHelper.update(updateIntvTaskList.toArray(new DynamicObject[0]), "tspr_intvtask");
    }

    /**
     * Each setter below changes the object in place and returns that same object, so it can be
     * used inside map.
     */
    private static DynamicObject setIntvTaskStatus(DynamicObject intvTask, String status) {
        intvTask.set("taskstatus", status);

        return intvTask;
    }

    private static DynamicObject setIntvStatus(DynamicObject argIntv, String status) {
        argIntv.set("interviewstatus", status);
        return argIntv;
    }

    private static DynamicObject setIntvEvlStatus(DynamicObject intvEvl, String status) {
        intvEvl.set("handlestatus", status);
        return intvEvl;
    }

    private static DynamicObject setAppFileTaskStatus(DynamicObject appFileTask, String taskStatus) {
        appFileTask.set("taskstatus", taskStatus);

        return appFileTask;
    }
}
