/*
 * Checks that channel-selection history is kept per user under a position-category key. A user
 * reads back their own last list. A user with no entry falls back to the category's latest list,
 * and removing a selection clears that fallback while other users' entries stay.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.store.Store;

/**
 * 渠道选择历史，按用户记录，其他用户回落到岗位类别的最近选择
 */
class AdvHisChannelHelperTest {

    @BeforeEach
    void setUp() {
        // Each test starts from an empty store, so history from other tests cannot leak in.
        Store.reset();
    }

    @Test
    void historyPerUserFallsBackToPosCategory() {
        RequestContext.get().setCurrUserId(11L);
        AdvHisChannelHelper.putHisChannel("PC", Arrays.asList(1010L, 1180L));
        RequestContext.get().setCurrUserId(12L);
        List<Long> other = Arrays.asList(1020L);
        AdvHisChannelHelper.putHisChannel("PC", other);

        RequestContext.get().setCurrUserId(11L);
        assertEquals(Arrays.asList(1010L, 1180L), AdvHisChannelHelper.getHisChannelByUser("PC"));
        RequestContext.get().setCurrUserId(13L);
        // User 13 saved nothing, so it gets user 12's list, the latest one saved for "PC".
        assertEquals(other, AdvHisChannelHelper.getHisChannelByUser("PC"));

        RequestContext.get().setCurrUserId(12L);
        AdvHisChannelHelper.removeHisSelect("PC");
        RequestContext.get().setCurrUserId(11L);
        assertEquals(Arrays.asList(1010L, 1180L), AdvHisChannelHelper.getHisChannelByUser("PC"));
        // After user 12 removes its selection, the category lookup is null even though user 11's
        // own entry survives.
        assertNull(AdvHisChannelHelper.getHisChannelByPosCategory("PC"));
        // Resets the current user to 1, the user id that AdvertTestData.grant writes grants for.
        RequestContext.get().setCurrUserId(1L);
    }
}
