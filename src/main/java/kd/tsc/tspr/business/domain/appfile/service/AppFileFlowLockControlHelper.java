/*
 * Decides, off the calling thread, whether to lock application files for a flow operation. A
 * static set holds the op keys of six operations and is filled once in a static initializer.
 * lockAppFiles submits a task to a dedicated cached thread pool. Unless directLock is set, that
 * task checks the op key against the set and only then calls AppFileFlowLockHelper.lockAppFiles.
 * The caller returns before any lock is taken.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.tsc.tspr.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;

/**
 * @Description: 档案流程锁控制Helper
 * 1. 配置是否需要加锁
 */
public class AppFileFlowLockControlHelper {

    private static final Log LOG = LogFactory.getLog(AppFileFlowLockControlHelper.class);

    /**
     * The set is filled in the static block and is only read after class initialization.
     */
    private static Set<String> lockSet = Sets.newHashSet();

    private AppFileFlowLockControlHelper() {
        throw new IllegalStateException("Utility class");
    }

    static {
        lockSet.add(AppFileOperateEnum.FILTER.getOpKey());
        lockSet.add(AppFileOperateEnum.ARRANGEANINTERVIEW.getOpKey());
        lockSet.add(AppFileOperateEnum.HIRERECOMEND.getOpKey());
        lockSet.add(AppFileOperateEnum.HIREJOBRANK.getOpKey());
        lockSet.add(AppFileOperateEnum.HIRESALARY.getOpKey());
        lockSet.add(AppFileOperateEnum.HIREAPPROVAL.getOpKey());
    }

    /**
     * The pool is created at class load and used only for these lock tasks.
     */
    private static ThreadPool lockThreadPool = ThreadPools.newCachedThreadPool("appFileLock!@##$#", 3, 30, "tspr");

    /**
     * @description 根据配置是否需要加锁
     * @param appFileIdList   档案id——集合
     * @param lockerId        锁定人
     * @param appFileOperateEnum 流程——enum
     * @param directLock      是否直接加锁
     * @return void
     */
    public static void lockAppFiles(List<Long> appFileIdList, Long lockerId, AppFileOperateEnum appFileOperateEnum, boolean directLock) {
        // getOpKey is called here, in the caller's thread, so a null operation enum throws before
        // any task is submitted.
        LOG.info("AppFileFlowLockControlHelper.lockAppFiles:{},{},{},{}",appFileIdList,lockerId,appFileOperateEnum.getOpKey(),directLock);
        // execute returns at once; the caller gets no result and no exception from the lock
        // attempt.
        lockThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // directLock true skips the check. With it false, FILTER is locked because its key
                // is in the set, while an operation outside the set is only logged.
                if(!directLock && !isConfig(appFileOperateEnum.getOpKey())){
                    LOG.info("this appFileOperateEnum not need lock");
                    return;
                }
                LOG.info("this appFileOperateEnum need lock");
                AppFileFlowLockHelper.lockAppFiles(appFileIdList, lockerId);
            }
        });
    }

    /**
     * @description 配置是否需要加锁
     * @param opKey 操作键
     * @return boolean
     */
    private static boolean isConfig(String opKey) {
        return loadLockSet().contains(opKey);
    }

    /**
     * @description 加载加锁数据集合
     * @return java.util.Set<java.lang.String>
     */
    private static Set<String> loadLockSet(){
        return lockSet;
    }
}
