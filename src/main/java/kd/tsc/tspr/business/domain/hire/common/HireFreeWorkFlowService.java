/*
 * Starts one free-flow approval per hire bill, completes or abandons those approvals later, and
 * stores each approval task id on its bill. buildHireTask passes a Runnable to
 * HireThreadPoolHelper.runApprovalTask. For each bill it chains a process, a user node and an
 * audit node assigned to the bill's handler, then starts the flow. It then reloads the bills and
 * writes each audit task id into flowtasknum. completeTaskByHireId reads flowtasknum back and
 * approves with the CONSENT decision, so it relies on buildHireTask having written it.
 */
package kd.tsc.tspr.business.domain.hire.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFDecisionOption;
import kd.bos.workflow.engine.dynprocess.freeflow.WFParticipantEntity;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.hire.thread.HireThreadPoolHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFAuditInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFProcessInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFUserInfo;
import kd.tsc.tsrbs.business.domain.workflow.service.FreeFlowImpl;
import kd.tsc.tsrbs.business.domain.workflow.service.FreeFlowInterface;

public class HireFreeWorkFlowService {

    private static final Log logger = LogFactory.getLog(HireFreeWorkFlowService.class);

    public static final String CONSENT = "Consent";

    /**
     * Free-flow API shared by every method in this class.
     */
    private static FreeFlowInterface freeFlow = FreeFlowImpl.freeFlowImpl;


    /**
     * 为每张单据创建并启动自由流程审批任务，并回写任务ID
     *
     * @param hireDyns   拟入转正单据
     * @param targetPage 目标单据标识
     */
    public static void buildHireTask(final DynamicObject[] hireDyns, final String targetPage) {
        HireThreadPoolHelper.runApprovalTask(new Runnable() {
            @Override
            public void run() {
                // Maps bill id to audit task id. The id is captured inside the loop and written
                // back after the loop, once all flows are started.
                Map<Long, String> idAndFreeWorkMap = Maps.newHashMapWithExpectedSize(hireDyns.length);
                List<Long> hireIds = Lists.newArrayListWithExpectedSize(hireDyns.length);
                for (DynamicObject hireDyn : hireDyns) {
                    //初始化流程
                    final WFProcess wfProcess = freeFlow.initProcess(WFProcessInfo.init()
                            .setEntraBill(hireDyn.getString("billno"))
                            .setEntraBillId(hireDyn.getString("id"))
                            .setEntraBillName(hireDyn.getString("name")
                            ));
                    final WFUserTask wfUserTask = freeFlow.initWFUserTask(wfProcess, WFUserInfo.init());
                    wfProcess.addNextNode(wfUserTask);
                    List<WFParticipantEntity> participant = new ArrayList<>();
                    DynamicObject person = hireDyn.getDynamicObject("handler");
                    // The handler's numeric id becomes a string, e.g. 1001 becomes "1001", because
                    // the participant value is a String.
                    String personId = person.getLong("id") + "";
                    participant.add(setParticipant(personId));
                    logger.debug("HireFreeWorkFlowService.buildHireTask send personId,{}", personId);
                    // The audit task carries a properties map whose processingPage entry names the
                    // target page.
                    Map<String, Object> extPropMap = Maps.newHashMapWithExpectedSize(1);
                    Map<String, String> extPropMapDetail = Maps.newHashMapWithExpectedSize(1);
                    extPropMapDetail.put("processingPage", targetPage);
                    extPropMap.put("properties", extPropMapDetail);

                    WFAuditInfo wfAuditInfo = WFAuditInfo.init().setParticipant(participant)
                            .setFormKey(targetPage).setExtProps(extPropMap)
                            .setDecisionOptions(initWFDecisionOptions());
                    WFAuditTask wfAuditTask = freeFlow.initWFAuditTask(wfProcess, wfAuditInfo);
                    wfUserTask.addNextNode(wfAuditTask);
                    // The audit task id is taken before the flow starts. Only this id ends up in
                    // flowtasknum.
                    idAndFreeWorkMap.put(hireDyn.getLong("id"), wfAuditTask.getId());
                    hireIds.add(hireDyn.getLong("id"));
                    //开启流程
                    freeFlow.startFreeFlow(targetPage, wfProcess.getEntraBillId(),
                            wfProcess, "submit", Maps.newHashMap());
                }

                //回写单据中的工作流审批任务id
                HRBaseServiceHelper targetPageService = new HRBaseServiceHelper(targetPage);
                // Bills are reloaded by the collected ids. A bill that is not found is simply not
                // updated.
                DynamicObject[] upDateDyns = targetPageService.loadDynamicObjectArray(
                        new QFilter("id", "in", hireIds).toArray());
                for (DynamicObject upDateDyn : upDateDyns) {
                    // Each reloaded bill looks up its own audit task id by its id.
                    upDateDyn.set("flowtasknum", idAndFreeWorkMap.get(upDateDyn.getLong("id")));
                }
                targetPageService.update(upDateDyns);
            }
        });
    }

    /**
     * 审批任务
     */
    public static void completeTaskByHireId(List<Long> hireIds, String entity) {
        // Only id and flowtasknum are read, because completeTask needs just the bill id and the
        // stored task id.
        DynamicObject[] hireDys = ServiceHelperCache.getHrBaseServiceHelper(entity)
                .query("id,flowtasknum", new QFilter("id", "in", hireIds).toArray());
        for (DynamicObject hireDy : hireDys) {
            completeTask(hireDy.getLong("id") + "", hireDy.getString("flowtasknum"));
        }
    }

    /**
     * 拟入转正删除后取消相关流程
     * @param hireIds 待取消的拟入转正ID
     * @param entity 拟入转正标识
     */
    public static void cancelTaskByHireId(List<Long> hireIds, String entity) {
        // Each bill's id string is passed as the business key, and the workflow under that key is
        // abandoned.
        DynamicObject[] hireDys = ServiceHelperCache.getHrBaseServiceHelper(entity)
                .query("id,billno", new QFilter("id", "in", hireIds).toArray());
        for (DynamicObject hireDy : hireDys) {
        	WorkflowServiceHelper.abandonByBusienssKey(hireDy.getString("id"));
        }
    }

    private static void completeTask(String billId,String workFlowNum) {
        // Approves as the current request user, with decision number CONSENT and the localized
        // agree text as the opinion.
        freeFlow.completeTask(billId, workFlowNum,
                TSCRequestContext.getUserId(), CONSENT, getAgree(), false);
    }

    private static WFParticipantEntity setParticipant(String dealPersonId) {
        // The participant is typed "person" and its value is the person id string from
        // buildHireTask.
        WFParticipantEntity paritcipant = new WFParticipantEntity();
        paritcipant.setType("person");
        paritcipant.setValue(dealPersonId);
        return paritcipant;
    }

    /**
     * 初始化审批结果
     */
    private static List<WFDecisionOption> initWFDecisionOptions() {
        List<WFDecisionOption> decisionOptions = new ArrayList<>();
        // The single option is an approve type marked as the default decision. Its number matches
        // CONSENT, which completeTask submits.
        WFDecisionOption agreeOption = new WFDecisionOption();
        agreeOption.setAuditType("approve");
        agreeOption.setDefaultDecision(true);
        agreeOption.setNumber(CONSENT);
        LocaleString localeString = new LocaleString();
        // The display name is stored only under the zh_CN language key, using the localized agree
        // text.
        localeString.put(Lang.zh_CN.name(), getAgree());
        agreeOption.setName(localeString);
        decisionOptions.add(agreeOption);
        return decisionOptions;
    }

    private static String getAgree() {
        return HireCommonKDStringHelper.agreeStr();
    }

}
