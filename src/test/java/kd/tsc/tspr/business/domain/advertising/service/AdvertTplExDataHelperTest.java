/*
 * Checks the advert helper's per-position counting and its advert filters, using the in-memory
 * Store that each test resets. The first test passes adverts of one position to calculatePosAdvNum
 * and reads the counts back from the stored position. The second builds adverts whose channels
 * carry a resource-acquisition method and compares the rows each filter selects, first with an
 * organisation grant and then as a super user.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.store.Store;

/**
 * 职位的广告数量统计、广告数据权限与列表过滤
 */
class AdvertTplExDataHelperTest {

    @BeforeEach
    void setUp() {
        // Store.reset clears rows from earlier tests so ids and query results start fresh; the
        // current user id 1 is the one the super-user row in the second test matches.
        Store.reset();
        RequestContext.get().setCurrUserId(1L);
    }

    /**
     * Creates a tsrbd_resacqmthd row whose id is resAcqMthd, links it to a new channel with the
     * given id, and returns the saved channel, so a filter can tell adverts apart by their
     * channel's method.
     */
    static DynamicObject channel(long id, long resAcqMthd) {
        DynamicObject mthd = new DynamicObject("tsrbd_resacqmthd");
        mthd.set("id", resAcqMthd);
        DynamicObject channel = AdvertTestData.channel(id, "渠道" + id);
        channel.set("resacqmthd", Store.save(mthd));
        return Store.save(channel);
    }

    /**
     * Runs the filter against tspr_adverttplex and keeps only the ids; callers compare ordered
     * lists, so the expected ids follow creation order.
     */
    static List<Long> advertIds(QFilter filter) {
        return Store.query("tspr_adverttplex", filter).stream().map(adv -> adv.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void positionCountsAdvertsByStatus() {
        DynamicObject position = AdvertTestData.position("C");
        String[] statuses = {"S", "S", "D", "E", "A", "S"};
        long[] channels = {1010L, 1020L, 1030L, 1040L, 1050L, 1180L};
        DynamicObject[] adverts = new DynamicObject[statuses.length];
        for (int i = 0; i < statuses.length; i++) {
            adverts[i] = AdvertTestData.advert(position, AdvertTestData.channel(channels[i], "渠道"), statuses[i],
                    AdvertTestData.today());
        }

        // Three adverts are "S" but only two count as successful, because the one on channel 1180
        // is left out, as the single-advert position below confirms; of the D, E and A adverts,
        // one adds to neither the stop nor the error count.
        AdvertTplExDataHelper.getInstance().calculatePosAdvNum(adverts);

        DynamicObject counted = Store.get("tspr_position", position.getPkValue());
        assertEquals(2, counted.getInt("succadvcount"));
        assertEquals(1, counted.getInt("stopadvcount"));
        assertEquals(1, counted.getInt("erradvcount"));
        // Querying by id returns the stored advert, and counting leaves its status as it was.
        assertEquals("S", AdvertTplExDataHelper.getInstance().queryAdvert(adverts[0].getLong("id")).getString("status"));

        // 只有内推广告的职位，数量为0
        DynamicObject intrecoOnly = AdvertTestData.position("C");
        AdvertTplExDataHelper.getInstance().calculatePosAdvNum(new DynamicObject[]{AdvertTestData.advert(intrecoOnly,
                Store.get("tsrbd_channel", 1180L), "S", AdvertTestData.today())});
        assertEquals(0, Store.get("tspr_position", intrecoOnly.getPkValue()).getInt("succadvcount"));
    }

    @Test
    void advertPermissionAndListFilters() {
        DynamicObject mine = AdvertTestData.position("C");
        DynamicObject other = AdvertTestData.position("C");
        long smsAdvert = AdvertTestData.advert(mine, channel(1010L, 1050L), "S", AdvertTestData.today()).getLong("id");
        long pushAdvert = AdvertTestData.advert(mine, channel(1020L, 1030L), "S", AdvertTestData.today()).getLong("id");
        long otherAdvert = AdvertTestData.advert(other, channel(1040L, 1010L), "S", AdvertTestData.today()).getLong("id");
        AdvertTplExDataHelper helper = AdvertTplExDataHelper.getInstance();
        // The advert whose channel method is 1050 is left out of the full list, and
        // pushAdvertFilter keeps only the advert whose channel method is 1030.
        assertEquals(Arrays.asList(pushAdvert, otherAdvert), advertIds(helper.allAdvertFilter()));
        assertEquals(Collections.singletonList(pushAdvert), advertIds(helper.pushAdvertFilter()));

        // Grants the advert-publish permission on the creating organisation of mine only, so
        // organisation checks now see exactly one permitted org.
        AdvertTestData.grant("tssrm_advertpublish", "47150e89000000ac", mine.getLong("createorg.id"));
        // With one granted org the user does not count as having access to all orgs, and the
        // filter on position.createorg keeps only the two adverts of mine.
        assertFalse(AdvertTplExDataHelper.getAdvertOrgPerm());
        assertEquals(Arrays.asList(smsAdvert, pushAdvert),
                advertIds(AdvertTplExDataHelper.getAdvertOrgPerm("position.createorg")));
        assertEquals(Collections.singletonList(mine.getLong("createorg.id")),
                AdvertTplExDataHelper.getAllPermOrgIds("tssrm_advertpublish"));

        // The super-user row carries user id 1, matching the current user set in setUp.
        DynamicObject superUser = new DynamicObject(PermissionServiceHelper.SUPER_USER);
        superUser.set("userid", 1L);
        Store.save(superUser);
        // As super user the helper reports full access and returns a null org filter, and
        // dataPermQFilter then selects all three adverts.
        assertTrue(AdvertTplExDataHelper.getAdvertOrgPerm());
        assertNull(AdvertTplExDataHelper.getAdvertOrgPerm("position.createorg"));
        assertEquals(Arrays.asList(smsAdvert, pushAdvert, otherAdvert), advertIds(helper.dataPermQFilter()));
    }
}
