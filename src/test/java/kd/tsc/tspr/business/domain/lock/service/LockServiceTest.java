/*
 * Checks that LockService gives a lock for an id and key pair to the session that holds it and
 * refuses every other session until the holder releases it or the lock expires. The current
 * session is whatever global session id RequestContext holds, so the test switches sessions by
 * rewriting that id between calls.
 */
package kd.tsc.tspr.business.domain.lock.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.store.Store;

class LockServiceTest {

    @BeforeEach
    void setUp() {
        // Clears stored locks so that locks taken by earlier tests cannot refuse this one.
        Store.reset();
        RequestContext.get().setGlobalSessionId("session-a");
    }

    @Test
    void secondSessionIsRefusedUntilReleasedOrExpired() throws InterruptedException {
        LockService lockService = new LockService("tspr_lk1_release_");
        assertTrue(lockService.getLock(1L, "hire"));
        // Asking again from the session that holds the lock succeeds, so the lock is re-entrant
        // for its owner.
        assertTrue(lockService.getLock(1L, "hire"));
        RequestContext.get().setGlobalSessionId("session-b");
        assertFalse(lockService.getLock(1L, "hire"));
        // The lock covers only the exact id and key, so a different id or a different key is still
        // free for the other session.
        assertTrue(lockService.getLock(2L, "hire"));
        assertTrue(lockService.getLock(1L, "offer"));
        // The release runs under the owning session, so the test switches back to it first.
        RequestContext.get().setGlobalSessionId("session-a");
        lockService.releaseLock(1L, "hire");
        RequestContext.get().setGlobalSessionId("session-b");
        assertTrue(lockService.getLock(1L, "hire"));

        // The second argument gives this instance a short expiry, and the 1100 ms sleep below must
        // outlast it for the final acquire to succeed.
        LockService shortLock = new LockService("tspr_lk1_expire_", 1);
        assertTrue(shortLock.getLock(1L, "hire"));
        RequestContext.get().setGlobalSessionId("session-a");
        assertFalse(shortLock.getLock(1L, "hire"));
        Thread.sleep(1100L);
        assertTrue(shortLock.getLock(1L, "hire"));
    }
}
