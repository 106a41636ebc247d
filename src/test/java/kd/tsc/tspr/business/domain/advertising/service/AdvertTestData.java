/*
 * Builds and saves the fixture records that the advert tests share: positions with their own org,
 * channels, an audit config, an advert workflow definition, permission grants and adverts. Every
 * builder saves through Store, so the tests reset Store in setUp to keep records from piling up
 * across tests.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.store.Store;
import kd.tsc.tspr.common.util.CommonUtils;

/**
 * 广告测试数据：职位、渠道、审批配置、审批流、广告
 */
final class AdvertTestData {

    /**
     * Milliseconds in one day: 24 × 3600 × 1000 = 86,400,000.
     */
    static final long DAY = 24L * 3600 * 1000;

    /**
     * Channel id the tests configure as needing audit.
     */
    static final long AUDIT_CHANNEL = 1010L;

    /**
     * Channel id the tests leave free of audit.
     */
    static final long DIRECT_CHANNEL = 1020L;

    private AdvertTestData() {
    }

    /** 日期字段的值：当天零点 */
    static Date today() {
        // Start dates are set to midnight, the same form the date fields hold.
        return CommonUtils.getBeginDate(new Date());
    }

    static DynamicObject position(String positionStatus) {
        // Each call saves a new org, so two positions never share one.
        DynamicObject org = Store.save(new DynamicObject("bos_org"));
        DynamicObject position = new DynamicObject("tspr_position");
        position.set("number", "P001");
        position.set("name", new OrmLocaleValue("Java开发"));
        position.set("positionstatus", positionStatus);
        position.set("createorg", org);
        // The same org is also added to the multi-valued adminorgs field.
        position.getDynamicObjectCollection("adminorgs").addNew().set("fbasedataid", org);
        return Store.save(position);
    }

    static DynamicObject channel(long id, String name) {
        DynamicObject channel = new DynamicObject("tsrbd_channel");
        channel.set("id", id);
        channel.set("name", name);
        // For id 1020 this gives "ADV1020", which fastRelease copies to advertisementrd.
        channel.set("advertisement", "ADV" + id);
        return Store.save(channel);
    }

    /**
     * The audit code plus optional channels go into recruchnlnm; with no channels this is an empty
     * array.
     */
    static void auditConf(String audit, Long... channels) {
        DynamicObject conf = new DynamicObject("tsrbd_adconfig");
        conf.set("audit", audit);
        conf.set("recruchnlnm", channels);
        Store.save(conf);
    }

    static void advertFlow() {
        DynamicObject procDef = new DynamicObject(WorkflowServiceHelper.PROCDEF);
        procDef.set("entrabill", "tssrm_advertbill");
        // Definitions count as an advert workflow only while enable is "enable".
        procDef.set("enable", "enable");
        Store.save(procDef);
    }

    static void grant(String entity, String permItem, long orgId) {
        DynamicObject grant = new DynamicObject(PermissionServiceHelper.GRANT);
        // Grants always go to user 1, the current user the tests rely on.
        grant.set("userid", 1L);
        grant.set("app", "tssrm");
        grant.set("entity", entity);
        grant.set("permitem", permItem);
        grant.set("orgid", orgId);
        Store.save(grant);
    }

    static DynamicObject advert(DynamicObject position, DynamicObject channel, String status, Date startDate) {
        DynamicObject advert = new DynamicObject("tspr_advertdetailex");
        advert.set("name", new OrmLocaleValue("Java开发"));
        // The number comes from the channel id, so adverts on the same channel share it, for
        // example "AD1020".
        advert.set("number", "AD" + channel.getPkValue());
        advert.set("position", position);
        advert.set("channel", channel);
        advert.set("status", status);
        // Adverts start with approvestatus "Z", the value they keep when they bypass approval.
        advert.set("approvestatus", "Z");
        DynamicObject recCategory = new DynamicObject("tsrbd_reccategory");
        recCategory.set("id", 1020L);
        advert.set("reccategory", Store.save(recCategory));
        advert.set("startdate", startDate);
        // The end date is 30 days after today's midnight.
        advert.set("enddate", new Date(today().getTime() + 30 * DAY));
        return Store.save(advert);
    }
}
