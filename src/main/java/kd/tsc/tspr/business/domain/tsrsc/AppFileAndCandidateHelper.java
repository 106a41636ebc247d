/*
 * Writes labour relation results from HR back onto the tspr_appfile application file linked to a
 * candidate. Both public methods resolve the map's candidateId to an application file id through
 * hcf_candidate, then set laborreltime and laborrelstatus and save the file. Finally they put the
 * file id and the standard resume id into the same map under "application" and "stdrsm". The map
 * is thus both input and output, and the handlers read those keys afterwards to build their MQ
 * payloads.
 */
package kd.tsc.tspr.business.domain.tsrsc;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.tsc.tspr.appfile.IAppfileDynamicExtService;
import kd.tsc.tspr.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;

public class AppFileAndCandidateHelper {
    private static final Log log = LogFactory.getLog(AppFileAndCandidateHelper.class);
    /**
     * With isHomFlag true the file is also marked employed, and emptime takes the laborreltime
     * value. With false, only the labour relation fields change.
     */
    public static void appFileHandle(Map<String,Object> map,Boolean isHomFlag){
        log.info("AppFileAndCandidateHelper.updateAppFile.start.map");
        //查询简历id
        Long appFileId = selectAppFileIdByCandidateId((Long) map.get("candidateId"));
        //查询附件简历
        DynamicObject appFile = BaseHelper.selectById(appFileId, "tspr_appfile");
        appFile.set("laborreltime", map.get("laborreltime"));
        appFile.set("laborrelstatus", map.get("laborrelstatus"));
        //入职确认时回写附件简历状态与入职时间
        if(isHomFlag){
            appFile.set("filestatus", AppFileStatusEnum.EMPED.getValue());
            appFile.set("emptime", map.get("laborreltime"));
        }
        BaseHelper.update(appFile,"tspr_appfile");
        map.put("application",appFile.getLong("id"));
        map.put("stdrsm",appFile.getLong("stdrsm.id"));
        log.info("AppFileAndCandidateHelper.updateAppFile.end.map");
    }

    public static void extAppFileHandle(Map<String, Object> updateMap, Map<String, Object> htmQuitBillMap) {
        log.info("AppFileAndCandidateHelper.extAppFileHandle.start.map");
        //查询简历id
        Long appFileId = selectAppFileIdByCandidateId((Long) updateMap.get("candidateId"));
        //查询附件简历
        DynamicObject appFile = BaseHelper.selectById(appFileId, "tspr_appfile");
        // If the application file is missing, the call ends with nothing saved and no
        // "application" or "stdrsm" keys added to the map, so callers then read those keys as
        // null.
        if (appFile == null) {
            log.info("AppFileAndCandidateHelper.extAppFileHandle appFile is null");
            return;
        }
        appFile.set("laborreltime", updateMap.get("laborreltime"));
        appFile.set("laborrelstatus", updateMap.get("laborrelstatus"));

        //可扩展方法
        HRPluginProxy<IAppfileDynamicExtService> proxy = HRPlugInProxyFactory.create(null, IAppfileDynamicExtService.class, "kd.sdk.tsc.tspr.appfile.IAppfileDynamicExtService#depReasonExt", null);
        // 调用可扩展方法
        proxy.callReplace(impl -> {
            // An installed depReasonExt implementation can copy departure data from the quit bill
            // map onto the file before the save. With none installed, only the labour relation
            // fields are saved.
            if (impl != null) {
                //设置附件简历的离职信息
                impl.depReasonExt(appFile, htmQuitBillMap);
            }
            // The same appFile instance comes back either way, and the code below keeps using the
            // local reference rather than the proxy's result.
            return  appFile;
        });
        log.info("AppFileAndCandidateHelper.extAppFileHandle properties -> {}", appFile.getDataEntityType().getProperties());
        BaseHelper.update(appFile, "tspr_appfile");
        updateMap.put("application", appFile.getLong("id"));
        updateMap.put("stdrsm", appFile.getLong("stdrsm.id"));
        log.info("AppFileAndCandidateHelper.extAppFileHandle.end.map");
    }

    private static Long selectAppFileIdByCandidateId(Long candidateId) {
        DynamicObject candidate = BaseHelper.selectById(candidateId, "hcf_candidate");
        return candidate.getLong("appfileid");
    }
}
