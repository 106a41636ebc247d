/*
 * Creates or updates an application file from a resume, and finds files by resume. For a new file,
 * saveAppFileOperation fills in defaults, gets a number from the code rule for the create org, and
 * starts the position's recruitment process at its first stage and status. For new and existing
 * files alike, it then copies the resume's fields before saving. getCreateOrgId follows tpdataid
 * to a message record, then to a tenant and its bound org, and falls back to the position's create
 * org at every missing link. filterEliminateCandidate eliminates a file with reason "2" when the
 * candidate was eliminated for the position, or "3" for out-status files that came from email.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileStatusHelper;
import kd.tsc.tspr.business.domain.appfile.ChangeStageStatusHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbd.business.domain.cfgresurule.service.CfgResumeRuleHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.common.RsmCommonService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import kd.tsc.tsrbs.common.enums.rsm.RsmSourceEnum;

import org.apache.commons.lang3.ObjectUtils;

public class AppFileRsmHelper {

    private static final Log logger = LogFactory.getLog(AppFileRsmHelper.class);

    /**
     * Shared helpers for the "tspr_appfile" and "tstpm_srrsm" entities, used by every method here.
     */
    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tspr_appfile");

    private static final HRBaseServiceHelper RSM_HELPER = ServiceHelperCache.getHrBaseServiceHelper("tstpm_srrsm");

    private AppFileRsmHelper() {
    }


    /**
     * 保存附件，新建时初始化附件数据
     */
    public static void saveAppFileOperation(DynamicObject appFile, DynamicObject position, AppResumeBo resumeBo) {
        logger.info("saveAppFileOperation.params:{}{}{}", appFile, position, resumeBo);
        // A file counts as new when its data state was not loaded from the database. This decides
        // both the defaults block and whether to save or update.
        boolean isNew = !appFile.getDataEntityState().getFromDatabase();
        if (isNew) {
            appFile.set("isbinddelyrec", "0");
            appFile.set("creator", TSCRequestContext.getUserId());
            appFile.set("createtime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            appFile.set("status", "C");
            // masterid copies the file's own id, so the id must be set on appFile before this
            // call.
            appFile.set("masterid", appFile.getLong("id"));
            // The create org is resolved first because the code rule below is keyed by its id as a
            // string.
            long creatOrgId = getCreateOrgId(appFile, position);
            String formId = "";
            // A tpSys of "MK" uses the code rule of "tsrsc_appfile_view". Every other source uses
            // the rule of "tssrm_appfile".
            if ("MK".equals(resumeBo.getTpSys())) {
                formId = "tsrsc_appfile_view";
            } else {
                formId = "tssrm_appfile";
            }
            String number = CodeRuleServiceHelper.getNumber(formId, appFile, String.valueOf(creatOrgId));
            appFile.set("number", number);
            appFile.set("createorg", creatOrgId);
            appFile.set("adminorg", position.getLong("adminorg.id"));
            // The position's "vid" is stored as the snapshot of the position version at creation
            // time.
            appFile.set("positionsnap", position.get("vid"));
            appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_IN);
            appFile.set("validrecruchnlnm", resumeBo.getDelivery().getLong("recruchnlnm.id"));
            appFile.set("jobrankstatus", "W");
            appFile.set("setsalarystatus", "W");

            //根据职位设置招聘流程并初始化阶段状态
            HRBaseServiceHelper posHelper = new HRBaseServiceHelper("tspr_positionmanage");
            // Reads the position-management record for this position to find its recruitment
            // process.
            DynamicObject positionManage = posHelper.queryOne("recruproc", new QFilter("position", "=", position.getLong("id")));
            // When no position-management record exists, no recruitment process or stage trace is
            // set.
            if (ObjectUtils.isNotEmpty(positionManage)) {
                Long procId = positionManage.getLong("recruproc.id");
                appFile.set("recruproc", procId);

                HRBaseServiceHelper processHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
                DynamicObject recProcess = processHelper.queryOne(procId);
                //默认第一阶段
                DynamicObjectCollection entries = recProcess == null ? null : recProcess.getDynamicObjectCollection("entryentity");
                if (entries != null && !entries.isEmpty()) {
                    DynamicObject firstEntry = entries.get(0);
                    long stgId = firstEntry.getLong("rqmtstg.id");
                    //默认状态
                    DynamicObjectCollection subEntries = firstEntry.getDynamicObjectCollection("subentryentity");
                    long statId = 0L;
                    // When the first stage has no status rows, the status id stays 0.
                    if (!subEntries.isEmpty()) {
                        DynamicObject firstSubEntry = subEntries.get(0);
                        statId = firstSubEntry.getLong("jobstatus.id");
                    }
                    //保存阶段追踪
                    ChangeStageStatusHelper.saveStageTraceNoUpdateAppFile(stgId, statId, 0L, new DynamicObject[]{appFile});
                }
            }
        }
        // 更新简历与附件一致部分数据
        RsmCommonService.updateAppFileByAppResume(appFile, resumeBo);
        RsmCommonService.updateAppFileDeliveryByAppResume(appFile, resumeBo);

        if (isNew) {
            // Only a new file is inserted and gets a CREATE operation record. An existing file is
            // just updated.
            APP_FILE_HELPER.saveOne(appFile);
            List<Long> appFileIdList = Lists.newArrayList(appFile.getLong("id"));
            AppFileOpRecordService.getInstance().sendOpRecord(AppFileResManagerHelper.getRecRoleName(), OpDefEnum.CREATE, appFileIdList, null);
        } else {
            APP_FILE_HELPER.updateOne(appFile);
        }
    }

    /**
     * 获取创建组织
     */
    private static long getCreateOrgId(DynamicObject appFile, DynamicObject position) {
        //含势道简历，创建组织需要取势道简历的组织
        long creatOrgId = position.getLong("createorg.id");
        String tpdataid = appFile.getString("tpdataid");
        // Without a tpdataid, the position's create org is used.
        if (HRStringUtils.isEmpty(tpdataid)) {
            return creatOrgId;
        }
        //查询与势道简历的对应关系
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_atsmsgrecord");
        QFilter qFilter = new QFilter("tpdataid", "=", tpdataid);
        DynamicObject atsDy = serviceHelper.loadDynamicObject(qFilter);
        // Each missing link in the chain (message record, tenant id, tenant) returns the
        // position's create org.
        if (HRObjectUtils.isEmpty(atsDy)) {
            return creatOrgId;
        }
        //查询所属租户
        String tptenantid = atsDy.getString("tptenantid");
        if (HRStringUtils.isEmpty(tptenantid)) {
            return creatOrgId;
        }
        //查询租户上绑定的创建组织
        HRBaseServiceHelper tenantServiceHelper = new HRBaseServiceHelper("tsrsc_partner_tenant");
        // The tenant is matched by its "apikey" against the tenant id taken from the message
        // record.
        QFilter tenantFilter = new QFilter("apikey", "=", tptenantid);
        DynamicObject tenantDy = tenantServiceHelper.loadDynamicObject(tenantFilter);
        if (HRObjectUtils.isEmpty(tenantDy)) {
            return creatOrgId;
        }
        // The tenant's bound HR org replaces the position's create org.
        creatOrgId = tenantDy.getLong("hrorgfield.id");
        return creatOrgId;
    }


    /**
     * 通过简历主档id获取附件
     */
    public static DynamicObject findAppFileByRsmId(long rsmId) {
        // The direct lookup by resume id is tried first.
        DynamicObject appFileDy = AppFileHelper.findAppFileByRsmId(rsmId);
        if (appFileDy == null) {
            // As a fallback, the resume record's own "appfile" reference is read. If both lookups
            // fail, the method returns null.
            DynamicObject rsmDy = RSM_HELPER.queryOne("appfile", rsmId);
            if (null != rsmDy) {
                long appFileId = rsmDy.getLong("appfile.id");
                appFileDy = AppFileHelper.queryOne(appFileId);
            }
        }
        return appFileDy;
    }


    /**
     * 过滤简历，通过对剔除简历的比对拦截已存在的
     */
    public static void filterEliminateCandidate(Long appFileId, Long rsmId, Long positionId) {
        logger.info("filterEliminateCandidate.params:{},{},{}", appFileId, rsmId, positionId);
        DynamicObject appFile = AppFileHelper.queryOne(appFileId);
        // With a null positionId, the eliminated-candidate rule check is skipped and only the
        // email branch applies.
        if (positionId != null && CfgResumeRuleHelper.isCandidateEliminated(rsmId, positionId)) {

            // Reason code "2" for a candidate already eliminated for this position.
            AppFileStatusHelper.eliminateAppFile(new DynamicObject[]{appFile}, "2", null, null);
        } else {
            DynamicObject rsm = RSM_HELPER.queryOne(rsmId);
            String rsmSource = rsm.getString("rsmsource");
            logger.info("filterEliminateCandidate.validate:{}", rsmSource);
            // Only resumes from email whose file is already in out status are eliminated here,
            // with reason code "3". All other cases leave the file unchanged.
            if (RsmSourceEnum.EMAIL.getCode().equals(rsmSource) && AppFileConstants.APP_FILE_STATUS_OUT.equals(appFile.getString("filestatus"))) {
                //如果是邮件来源的,只要是淘汰的简历都进行筛选触发
                AppFileStatusHelper.eliminateAppFile(new DynamicObject[]{appFile}, "3", null, null);
            }
        }
    }
}
