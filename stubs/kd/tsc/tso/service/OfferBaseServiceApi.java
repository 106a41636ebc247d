package kd.tsc.tso.service;

import java.time.LocalDate;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * Stand-in for the offer app's base offer service (tso offerBaseServiceApi): an appfile's offer is invalid when
 * it has no tso_offerbase row that is still valid. The job of the valid offers of appfiles (their ids as text) is
 * read by appfile id: joblevel, jobgrade and jobscm ids. The workbench lists give the appfile ids of valid offers
 * not yet applied for (offerstatus 1010 "to be issued", auditstatus A), in approval (auditstatus B) and sent (any
 * other offerstatus), of the appfiles of a recruitment process (appfile.recruproc), of an org (busunit), created
 * in the time range (createtime), and only the current user's (creator) when asked.
 */
public class OfferBaseServiceApi {

    public Boolean isInvalid(Long appFileId) {
        return !hasOfferData(appFileId);
    }

    public Boolean hasOfferData(Long appFileId) {
        return !Store.query("tso_offerbase", new QFilter("appfile", "=", appFileId), new QFilter("isinvalid", "=", false)).isEmpty();
    }

    public Map<Long, Map<String, Object>> getOfferJobInfoBatch(List<String> appFileIds) {
        Map<Long, Map<String, Object>> result = new HashMap<>(appFileIds.size());
        for (DynamicObject offer : Store.query("tso_offerbase", new QFilter("appfile", "in", appFileIds.stream().map(Long::valueOf).collect(Collectors.toList())), new QFilter("isinvalid", "=", false))) {
            Map<String, Object> job = new HashMap<>(4);
            job.put("joblevel", offer.getLong("joblevel_id"));
            job.put("jobgrade", offer.getLong("jobgrade_id"));
            job.put("jobscm", offer.getLong("jobscm_id"));
            result.put(offer.getLong("appfile_id"), job);
        }
        return result;
    }

    public Collection<Long> getPreApplyOfferList(boolean onlyMine, Long recruitProcId, String timeRangeType, Long orgId) {
        return getOfferAppFileIds(onlyMine, recruitProcId, timeRangeType, orgId,
                new QFilter("offerstatus", "=", SocialOfferServiceApi.OFFER_STATUS_TOBEISSUED).and("auditstatus", "=", "A"));
    }

    public Collection<Long> getApplyingOfferList(boolean onlyMine, Long recruitProcId, String timeRangeType, Long orgId) {
        return getOfferAppFileIds(onlyMine, recruitProcId, timeRangeType, orgId, new QFilter("auditstatus", "=", "B"));
    }

    public Collection<Long> getAlrSendOfferList(boolean onlyMine, Long recruitProcId, String timeRangeType, Long orgId) {
        return getOfferAppFileIds(onlyMine, recruitProcId, timeRangeType, orgId,
                new QFilter("offerstatus", "!=", SocialOfferServiceApi.OFFER_STATUS_TOBEISSUED));
    }

    private Collection<Long> getOfferAppFileIds(boolean onlyMine, Long recruitProcId, String timeRangeType, Long orgId, QFilter statusFilter) {
        QFilter filter = new QFilter("isinvalid", "=", false).and(statusFilter).and("appfile.recruproc", "=", recruitProcId);
        if (orgId != null) {
            filter.and("busunit", "=", orgId);
        }
        if (onlyMine) {
            filter.and("creator", "=", RequestContext.get().getCurrUserId());
        }
        LocalDate from = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));
        if (from != null) {
            filter.and("createtime", ">=", from);
        }
        return Store.query("tso_offerbase", filter).stream().map(offer -> offer.getLong("appfile_id")).collect(Collectors.toSet());
    }
}
