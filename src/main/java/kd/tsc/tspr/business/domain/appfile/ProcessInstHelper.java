/*
 * Builds, saves and queries tspr_processinst records through the cached HR base service helper.
 * genProcessInst first calls getProcessInst for the same process, entity and business id, so a
 * later instance for that combination shares the earlier one's boid. The built object stays in
 * memory until saveProcessInst stores it. The other lookups filter by process plus a stage, either
 * a single stage optionally capped by creation time or a list of stage ids.
 */
package kd.tsc.tspr.business.domain.appfile;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class ProcessInstHelper {

    private static final Log logger = LogFactory.getLog(ProcessInstHelper.class);
    private static final String BIZ_FID = "bizfid";
    private static final String BOID = "boid";
    private static final String ENTITY = "entity";
    private static final String RECRUSTGTYP = "recrustgtyp";
    private static final String FIELD_RECRUSTG = "recrustg";

    /**
     * Returns a fresh unsaved object, not a loaded one, so only boid carries over from an existing
     * match; when several match, the first element of the loaded array supplies it.
     */
    public static DynamicObject genProcessInst(Long process, String entity, Long bizFid) {
        String boId;
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("tspr_processinst");
        DynamicObject[] processInstArray = getProcessInst(process, entity, bizFid);
        DynamicObject processInst = new DynamicObject(entityType);
        // reuse the boid of an existing instance, otherwise generate a new one
        if (processInstArray.length > 0) {
            boId = processInstArray[0].getString(BOID);
        } else {
            // A random UUID string has 36 characters including four dashes; stripping them leaves
            // a 32-character hex boid.
            String uuid = UUID.randomUUID().toString();
            boId = uuid.replaceAll("-", "");
        }
        processInst.set("rqmtproc", process);
        processInst.set(BOID, boId);
        processInst.set(ENTITY, entity);
        processInst.set(BIZ_FID, bizFid);
        return processInst;
    }

    public static void saveProcessInst(DynamicObject dy) {
        ServiceHelperCache.getHrBaseServiceHelper("tspr_processinst").save(new DynamicObject[]{dy});
    }

    /**
     * Process and bizFid are always filtered; entity is added only when non-empty, so a null or
     * empty entity matches instances of any entity.
     */
    public static DynamicObject[] getProcessInst(Long process, String entity, Long bizFid) {
        QFilter filter = new QFilter("rqmtproc.id", "=", process);
        filter.and(new QFilter(BIZ_FID, "=", bizFid));
        if (HRStringUtils.isNotEmpty(entity)) {
            filter.and(ENTITY, "=", entity);
        }
        logger.info("ProcessInstHelper.getProcessInst.filter:[{}]", filter);
        return ServiceHelperCache.getHrBaseServiceHelper("tspr_processinst")
                .loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * Here the stage is compared on the recrustg field itself, whereas getProcessInstDysByStage
     * compares recrustg.id; a null limitDate applies no time bound, otherwise createtime is
     * inclusive.
     */
    public static DynamicObject[] getProcessInst(Long process, Long recrustgtyp, Date limitDate) {
        QFilter filter = new QFilter("rqmtproc.id", "=", process);
        filter.and(FIELD_RECRUSTG, "=", recrustgtyp);
        if (Objects.nonNull(limitDate)) {
            filter.and(new QFilter("createtime", "<=", limitDate));
        }
        logger.info("ProcessInstHelper.getProcessInst.filter:[{}]", filter);
        return ServiceHelperCache.getHrBaseServiceHelper("tspr_processinst")
                .loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * Matches instances of the process whose recrustg id is any of stageIds.
     */
    public static DynamicObject[] getProcessInstDysByStage(Long process, List<Long> stageIds) {
        QFilter filter = new QFilter("rqmtproc.id", "=", process);
        filter.and(FIELD_RECRUSTG + ".id", "in", stageIds);
        return ServiceHelperCache.getHrBaseServiceHelper("tspr_processinst")
                .loadDynamicObjectArray(new QFilter[] {filter});
    }
}
