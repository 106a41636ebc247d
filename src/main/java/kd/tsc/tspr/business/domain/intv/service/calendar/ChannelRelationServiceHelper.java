/*
 * Static wrappers over an HRBaseServiceHelper bound to the "tspr_channelrelation" entity, which
 * creates empty rows, saves and updates them, and queries them. Two lookups are tied to interview
 * data: queryByIntv finds every relation whose argintv matches an interview id, and queryByGroup
 * finds a single relation by interview group id.
 */
package kd.tsc.tspr.business.domain.intv.service.calendar;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ChannelRelationServiceHelper {

    private static final HRBaseServiceHelper CHANNEL_RELATION_HELPER = new HRBaseServiceHelper("tspr_channelrelation");

    public static DynamicObject generateEmptyDynamicObject() {
        return CHANNEL_RELATION_HELPER.generateEmptyDynamicObject();
    }

    public static void save(DynamicObject[] channelRelations) {
        CHANNEL_RELATION_HELPER.save(channelRelations);
    }

    /**
     * The single-object overload goes through saveOne instead of the array save.
     */
    public static void save(DynamicObject channelRelation) {
        CHANNEL_RELATION_HELPER.saveOne(channelRelation);
    }

    public static DynamicObject queryOne(String selectProperties, QFilter qFilter) {
        return CHANNEL_RELATION_HELPER.queryOne(selectProperties, new QFilter[] {qFilter});
    }

    public static DynamicObject[] queryByIntv(DynamicObject intv) {
        QFilter qFilter = new QFilter("argintv", "=", intv.getLong("id"));
        // Only id, channeltype and channel are loaded, so other fields of the returned rows are
        // not filled.
        return CHANNEL_RELATION_HELPER.query("id,channeltype,channel", new QFilter[]{qFilter});
    }

    public static DynamicObject queryByGroup(DynamicObject intvGroup) {
        QFilter qFilter = new QFilter("intvgroup", "=", intvGroup.getLong("id"));
        // Also loads the interview arranger through the argintv reference; queryOne yields one row
        // even if several relations share the group.
        return CHANNEL_RELATION_HELPER.queryOne("argintv.interviewarranger,id,channeltype,channel", new QFilter[]{qFilter});
    }

    public static DynamicObject[] query(String selectProperties, QFilter qFilter) {
        return CHANNEL_RELATION_HELPER.query(selectProperties,new QFilter[] {qFilter});
    }
    public static void update(DynamicObject[] channelRelations) {
        CHANNEL_RELATION_HELPER.update(channelRelations);
    }
}
