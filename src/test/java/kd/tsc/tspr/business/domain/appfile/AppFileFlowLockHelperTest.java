/*
 * Checks the talent-file flow lock, which is kept per candidate: the number passed first to
 * AppFileTestData.appFile is the candidate id that lock rows carry as stdrsmid. The first test
 * locks, reads status, unlocks and relocks through AppFileFlowLockHelper. The second goes through
 * AppFileService, where the operation decides whether to lock and the work runs on a thread pool,
 * then merges two candidates and checks where the lock ends up.
 */
package kd.tsc.tspr.business.domain.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;
import kd.bos.threads.ThreadPools;
import kd.tsc.tspr.business.domain.appfile.service.AppFileService;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import kd.tsc.tspr.common.constants.appfile.AppFileFlowLockStatusEnum;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;

/**
 * 流程锁加锁、解锁与锁定状态，每个候选人只保留一条锁记录
 */
class AppFileFlowLockHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void lockUnlockAndStatusPerCandidate() {
        // first and second share candidate 100, while out belongs to candidate 200 and has the out
        // status.
        DynamicObject first = AppFileTestData.appFile(100L, AppFileConstants.APP_FILE_STATUS_IN);
        DynamicObject second = AppFileTestData.appFile(100L, AppFileConstants.APP_FILE_STATUS_IN);
        DynamicObject out = AppFileTestData.appFile(200L, AppFileConstants.APP_FILE_STATUS_OUT);
        long firstId = first.getLong("id");
        long secondId = second.getLong("id");

        // Locker 7 is the one the lock info must report afterwards.
        AppFileFlowLockHelper.lockAppFiles(Arrays.asList(firstId, out.getLong("id")), 7L);
        // 已锁定的候选人不再为其他人才加锁
        AppFileFlowLockHelper.lockAppFiles(Collections.singletonList(secondId), 8L);

        // Three talent files were requested, but only two lock rows exist, and the row for
        // candidate 100 still points at first.
        List<DynamicObject> locks = Store.query("tspr_appfileflowlock");
        assertEquals(2, locks.size());
        DynamicObject lock = AppFileFlowLockHelper.getFlowLockInfo(100L);
        assertEquals(firstId, lock.getLong("appfile.id"));
        assertEquals(7L, lock.getLong("locker.id"));
        // The automatic unlock time is set later than the lock time.
        assertTrue(lock.getDate("autounlocktime").after(lock.getDate("locktime")));

        // Status is worked out per talent file: the file holding the lock is blue, another file of
        // the same candidate is gray, and the file of candidate 200 reads as unlocked.
        Map<Long, String> status = AppFileFlowLockHelper.getFlowLockData(
                Arrays.asList(AppFileHelper.queryOne(firstId), AppFileHelper.queryOne(secondId), AppFileHelper.queryOne(out.getLong("id"))));
        assertEquals(AppFileFlowLockStatusEnum.BLUE_LOCK.getStatus(), status.get(firstId));
        assertEquals(AppFileFlowLockStatusEnum.GRAY_LOCK.getStatus(), status.get(secondId));
        assertEquals(AppFileFlowLockStatusEnum.UNLOCK.getStatus(), status.get(out.getLong("id")));

        // Unlocking goes by candidate id, not talent-file id; the lock row is kept and marked with
        // unlock type "0".
        AppFileFlowLockHelper.unLockAppFile(Collections.singletonList(100L));
        assertFalse(AppFileFlowLockHelper.isLocked(AppFileHelper.queryOne(firstId)));
        DynamicObject unlocked = Store.query("tspr_appfileflowlock").stream()
                .filter(dy -> dy.getLong("stdrsmid") == 100L).findFirst().get();
        assertEquals("0", unlocked.getString("unlocktype"));

        // 再次加锁后只保留候选人的新锁记录
        AppFileFlowLockHelper.lockAppFiles(Collections.singletonList(secondId), 8L);
        // Counts rows for candidate 100 only; a count of one means the released lock was replaced,
        // not kept beside the new one.
        long candidateLocks = Store.query("tspr_appfileflowlock").stream()
                .filter(dy -> dy.getLong("stdrsmid") == 100L).count();
        assertEquals(1L, candidateLocks);
        assertEquals(secondId, AppFileFlowLockHelper.getFlowLockInfo(100L).getLong("appfile.id"));
    }

    @Test
    void lockByOperationAndMergeCandidates() {
        DynamicObject position = new DynamicObject("tspr_position");
        Store.save(position);
        DynamicObject sub = AppFileTestData.appFile(110L, AppFileConstants.APP_FILE_STATUS_IN);
        DynamicObject main = AppFileTestData.appFile(111L, AppFileConstants.APP_FILE_STATUS_IN);
        sub.set("position", position);
        main.set("position", position);
        Store.save(sub);
        Store.save(main);

        // 不需加锁的操作不加锁，安排面试加锁（异步）
        AppFileService.getInstance().lockAppFiles(Collections.singletonList(sub.getLong("id")), 1L, AppFileOperateEnum.RECOVER, false);
        // awaitAll waits for the pooled lock task, otherwise the check could run before the lock
        // is written.
        ThreadPools.awaitAll();
        assertFalse(AppFileFlowLockHelper.isLocked(AppFileHelper.queryOne(sub.getLong("id"))));
        AppFileService.getInstance().lockAppFiles(Collections.singletonList(sub.getLong("id")), 1L, AppFileOperateEnum.ARRANGEANINTERVIEW, false);
        ThreadPools.awaitAll();
        assertTrue(AppFileFlowLockHelper.isLocked(AppFileHelper.queryOne(sub.getLong("id"))));
        // 直接加锁不看操作
        long direct = AppFileTestData.appFile(112L, AppFileConstants.APP_FILE_STATUS_IN).getLong("id");
        // With the direct flag true even RECOVER locks.
        AppFileService.getInstance().lockAppFiles(Collections.singletonList(direct), 1L, AppFileOperateEnum.RECOVER, true);
        ThreadPools.awaitAll();
        assertTrue(AppFileFlowLockHelper.isLocked(AppFileHelper.queryOne(direct)));

        // 合并候选人：锁挂到主候选人在该职位流程中的人才
        AppFileFlowLockHelper.mergeCandidate(111L, 110L);
        assertEquals(main.getLong("id"), AppFileFlowLockHelper.getFlowLockInfo(111L).getLong("appfile.id"));
        assertEquals(null, AppFileFlowLockHelper.getFlowLockInfo(110L));
    }
}
