/*
 * Builds and sends cancellation notices for arranged interviews to interviewers, candidates and
 * receptionists. The single-list entry delegates to the four-argument method with a CANCEL notice
 * model, no deleted-interviewer list and no update results. The four-argument method builds mail
 * from the first interview entity only. It then either pushes a system message just to removed
 * interviewers or sends all mail plus a message to every interviewer. The map entry cancels chosen
 * candidates interview by interview and sends all collected mail in one call at the end.
 * getCancelModels feeds both paths with per-task cancel state, keyed by interviewer task id.
 */
package kd.tsc.tspr.business.domain.intv.service.intvmail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tspr.business.domain.intv.service.IntvTaskHelper;
import kd.tsc.tspr.business.domain.intv.service.intvupdate.ArgIntvUpdateIntvTaskEntity;
import kd.tsc.tspr.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewCancelModel;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewMailParam;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewMailSendBean;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tspr.common.enums.intv.InterviewMailType;

import org.apache.commons.collections.CollectionUtils;

/**
 * 取消面试通知
 */
public class IntvMailCancelHelper {

    /**
     * The nested holder class is initialised by the JVM only on the first getInstance call, which
     * gives a lazily created singleton without explicit locking.
     */
    private static class IntvMailCancelHelperHolder {
        private final static IntvMailCancelHelper INSTANCE = new IntvMailCancelHelper();
    }

    private IntvMailCancelHelper() {
    }

    public static IntvMailCancelHelper getInstance() {
        return IntvMailCancelHelper.IntvMailCancelHelperHolder.INSTANCE;
    }

    public static final Log log = LogFactory.getLog(IntvMailCancelHelper.class);

    /**
     * Because the update list is null, cancel models come from the stored tasks. Because the model
     * type is CANCEL, the else branch runs and sends both the mail beans and the interviewer
     * message. The returned list is ignored.
     */
    public void processCancel(List<DynamicObject> dataEntityList) {
        InterviewNoticeModel interviewNoticeModel = new InterviewNoticeModel();
        interviewNoticeModel.setInterviewMailType(InterviewMailType.CANCEL);
        processCancel(dataEntityList, null, interviewNoticeModel, null);
    }

    /**
     * 通过面试id和候选人id列表处理候选人取消面试通知
     *
     * @param candidateIds 面试id到候选人id列表的映射
     */
    public void processCancel(Map<Long, List<Long>> candidateIds) {
        // Keys are interview ids and values are the candidate ids to cancel in that interview.
        // Cancel models are built once for all keys through the stored-task query, since no update
        // results are passed.
        Set<Long> argIntvIds = candidateIds.keySet();
        DynamicObject[] interviews = ArgIntvHelper.getInterviews(argIntvIds);
        Map<Long, InterviewCancelModel> cancelModels = this.getCancelModels(argIntvIds, null);
        List<InterviewMailSendBean> sendMailBeanList = new LinkedList<>();
        for (DynamicObject dataEntity : interviews) {
            long currId = dataEntity.getLong("id");
            DynamicObject[] interviewDbjList = IntvMailCommonHelper.getInterViewDbList(dataEntity);
            Map<String, String> variableInfo = IntvMailCommonHelper.getVariableInfo(dataEntity);
            DynamicObject[] candidateDbList = IntvMailHelper.getInstance().getCandidateDbArray(dataEntity);
            // 发面试官单个候选人面试取消通知
            InterviewNoticeModel interviewNoticeModel = IntvMailCommonHelper.getInstance().getInterviewNoticeModel(dataEntity, InterviewMailType.CANCEL_SINGLE);
            InterviewMailParam param = new InterviewMailParam(dataEntity, interviewDbjList, variableInfo, interviewNoticeModel, null);
            // Unlike the four-argument method, this passes this interview's candidate id list and
            // no group update map, using the CANCEL_SINGLE model built just above.
            List<InterviewMailSendBean> interviewerMailSendBeans = IntvMailCommonHelper.getInstance().processInterviewerMail(param, Lists.newArrayList(), candidateDbList, candidateIds.get(currId), null, cancelModels);
            // 发候选人取消通知
            InterviewMailParam mailParam = new InterviewMailParam(dataEntity, variableInfo, interviewNoticeModel, null);
            // The candidate body and subject are the same localized resources (keys
            // IntvMailConstant_26 and _28) used by the four-argument method. Receptionists get no
            // mail on this path.
            List<InterviewMailSendBean> candidateMailSendBeans = IntvMailHelper.getInstance().processCandidateMail(mailParam, Lists.newArrayList(), candidateDbList,
                    ResManager.loadKDString(
                            "<p class='remove_intvname'>{候选人姓名},您好</p>" +
                                    "<p>十分抱歉的通知您原定于{面试时间}的<span class=\"emphasis_black\">{职位名称}</span>的面试已取消，感谢您对本公司的关注，期待与您的下次相遇。</p>" +
                                    "<p>如有问题，请联系{面试安排人}：{面试安排人手机}</p>" +
                                    "<p style=\"text-align: right;\">{公司名称}</p>" +
                                    "<p style=\"text-align: right;\">{当前日期}</p>",
                            "IntvMailConstant_26", "tsc-tspr-common", new Object[0]), ResManager.loadKDString("取消面试通知",
                            "IntvMailConstant_28", "tsc-tspr-common", new Object[0]),
                    candidateIds.get(currId), null);
            sendMailBeanList.addAll(interviewerMailSendBeans);
            sendMailBeanList.addAll(candidateMailSendBeans);
            log.info("interview cancel single candidate mail process end , id : {}", currId);
        }
        // Mail is sent once for all interviews after the loop. If no interview is found, an empty
        // list is passed.
        IntvMailCommonHelper.getInstance().sendMessage(sendMailBeanList);
    }

    /**
     * @param dataEntityList        需要取消任务的面试单对象
     * @param delInterviewIds       编辑面试场景下需要取消的面试官id
     * @param type                  面试通知模板
     * @param updateDataEntityList  面试分组更新结果
     * @return 待发送的邮件列表
     */
    public List<InterviewMailSendBean> processCancel(List<DynamicObject> dataEntityList, List<Long> delInterviewIds, InterviewNoticeModel type, List<ArgIntvUpdateResultEntity> updateDataEntityList) {
        // Interviewers, variables and candidates come only from the first entity, while cancel
        // models cover every entity's id. An empty list fails here with IndexOutOfBoundsException.
        DynamicObject dataEntity = dataEntityList.get(0);
        List<Long> collect = dataEntityList.stream().map(task -> task.getLong("id")).collect(Collectors.toList());
        Map<Long, InterviewCancelModel> cancelModels = getCancelModels(collect, updateDataEntityList);
        DynamicObject[] interviewDbjList = IntvMailCommonHelper.getInterViewDbList(dataEntity);
        // 面试变量信息
        Map<String, String> variableInfo = IntvMailCommonHelper.getVariableInfo(dataEntity);
        // 候选人数组
        DynamicObject[] candidateDbList = IntvMailHelper.getInstance().getCandidateDbArray(dataEntity);
        // 面试取消通知模板
        InterviewNoticeModel interviewNoticeModel = IntvMailCommonHelper.getInstance().getInterviewNoticeModel(dataEntity, InterviewMailType.CANCEL);
        InterviewMailParam param = new InterviewMailParam(dataEntity, interviewDbjList, variableInfo, interviewNoticeModel, type);
        // Maps group id to its update result. A later result with the same group id replaces the
        // earlier one. The map stays empty when there are no update results.
        Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap = Maps.newHashMapWithExpectedSize(16);
        if (CollectionUtils.isNotEmpty(updateDataEntityList)) {
            for (ArgIntvUpdateResultEntity updateDataEntity : updateDataEntityList) {
                groupUpdateMap.put(updateDataEntity.getGroupId(), updateDataEntity);
            }
        }
        // The null candidate id list here contrasts with the map entry, which passes a
        // per-interview list.
        List<InterviewMailSendBean> interviewerMailSendBeans = IntvMailCommonHelper.getInstance().processInterviewerMail(param, Lists.newArrayList(), candidateDbList, null, groupUpdateMap, cancelModels);
        InterviewMailParam mailParam = new InterviewMailParam(dataEntity, variableInfo, interviewNoticeModel, null);
        List<InterviewMailSendBean> candidateMailSendBeans = IntvMailHelper.getInstance().processCandidateMail(mailParam, Lists.newArrayList(), candidateDbList,
                ResManager.loadKDString(
                        "<p class='remove_intvname'>{候选人姓名},您好</p>" +
                                "<p>十分抱歉的通知您原定于{面试时间}的<span class=\"emphasis_black\">{职位名称}</span>的面试已取消，感谢您对本公司的关注，期待与您的下次相遇。</p>" +
                                "<p>如有问题，请联系{面试安排人}：{面试安排人手机}</p>" +
                                "<p style=\"text-align: right;\">{公司名称}</p>" +
                                "<p style=\"text-align: right;\">{当前日期}</p>",
                        "IntvMailConstant_26", "tsc-tspr-common", new Object[0]), ResManager.loadKDString("取消面试通知",
                        "IntvMailConstant_28", "tsc-tspr-common", new Object[0]),
                null, null);
        // 面试取消需要通知前台
        List<InterviewMailSendBean> receptionMailSendBeans = IntvMailHelper.getInstance().processReceptionistMail(param, candidateDbList,
                ResManager.loadKDString(
                        "<p>已为你取消面试接待任务，请悉知</p>" +
                                "<p>{面试安排表}</p>" +
                                "<p style=\"text-align: right;\">{公司名称}</p>" +
                                "<p style=\"text-align: right;\">{当前日期}</p>",
                        "IntvMailConstant_24", "tsc-tspr-common", new Object[0]), ResManager.loadKDString("取消接待面试通知",
                        "IntvMailConstant_25", "tsc-tspr-common", new Object[0]),
                Collections.emptyMap());
        // Bean order is interviewer, then candidate, then receptionist mail. Callers that filter
        // the returned list rely only on role and id, not on this order.
        List<InterviewMailSendBean> sendMailBeanList = new LinkedList<>();
        sendMailBeanList.addAll(interviewerMailSendBeans);
        sendMailBeanList.addAll(candidateMailSendBeans);
        sendMailBeanList.addAll(receptionMailSendBeans);
        // 发送取消面试的通知信息
        String tag = ResManager.loadKDString("取消面试通知", "IntvMailHelper_23", "tsc-tspr-business",
                new Object[0]);
        // Locale.ROOT keeps formatting locale-neutral. The %s in the localized text receives the
        // current user's name, so the message names who cancelled.
        String content = String.format(Locale.ROOT,
                ResManager.loadKDString("%s取消了您的面试任务，关注最新面试日历", "IntvMailHelper_5",
                        "tsc-tspr-business", new Object[0]),
                UserServiceHelper.getCurrentUser("name").getString("name"));
        // These are the ids of all interviewers on the first entity, used as recipients of the
        // system message.
        List<Long> interviewerIds = Arrays.stream(interviewDbjList).map(intr -> intr.getLong("id")).collect(Collectors.toList());
        // 编辑面试需要单独推送待取消消息
        if (Objects.isNull(type) || InterviewMailType.EDIT_CANCEL_INTERVIEW == type.getInterviewMailType()) {
            // On this branch no mail bean is sent here. Only interviewers also listed in
            // delInterviewIds get the system message, and the beans are returned for the caller to
            // filter. For example, interviewers [1, 2, 3] with deleted [2, 5] give a message only
            // to 2.
            List<Long> editorSendList = Lists.newArrayListWithExpectedSize(10);
            for (Long interviewerId : interviewerIds) {
                if (delInterviewIds.contains(interviewerId)) {
                    editorSendList.add(interviewerId);
                }
            }
            IntvMailCommonHelper.getInstance().sendMessage(editorSendList,tag,content);
        } else {
            // On a plain cancel, all collected mail is sent and every interviewer of the interview
            // receives the system message.
            IntvMailCommonHelper.getInstance().sendMessage(sendMailBeanList);
            IntvMailCommonHelper.getInstance().sendMessage(interviewerIds,tag,content);
        }
        // The full bean list is returned on both branches, including the branch where nothing was
        // mailed.
        return sendMailBeanList;
    }

    /**
     * Two sources are used. When update results are given, only tasks marked Delete are modelled,
     * with status forced to "C", and argIntvIds is ignored. Otherwise the stored tasks of the
     * given interviews are read with their real status. A null update list and an empty one both
     * take the query path.
     */
    private Map<Long, InterviewCancelModel> getCancelModels(Iterable<Long> argIntvIds, List<ArgIntvUpdateResultEntity> updateDataEntityList) {
        Map<Long, InterviewCancelModel> cancelModels = Maps.newHashMapWithExpectedSize(16);
        if (CollectionUtils.isNotEmpty(updateDataEntityList)) {
            for (ArgIntvUpdateResultEntity argIntvUpdateResultEntity : updateDataEntityList) {
                Long groupId = argIntvUpdateResultEntity.getGroupId();
                List<ArgIntvUpdateIntvTaskEntity> argInterviewerTasks = argIntvUpdateResultEntity.getArgInterviewerTasks();
                for (ArgIntvUpdateIntvTaskEntity argInterviewerTask : argInterviewerTasks) {
                    // 只处理被删除的面试官任务
                    if (HRObjectUtils.isEmpty(argInterviewerTask) || !HRStringUtils.equals("Delete", argInterviewerTask.getChangeType())) {
                        continue;
                    }
                    InterviewCancelModel interviewCancelModel = new InterviewCancelModel();
                    interviewCancelModel.setInterviewerId(argInterviewerTask.getInterviewerId());
                    interviewCancelModel.setInterviewerTaskId(argInterviewerTask.getIntvTaskId());
                    interviewCancelModel.setGroupId(groupId);
                    interviewCancelModel.setTaskStatus("C");
                    // The key is the interviewer task id, so a task id repeated across groups
                    // keeps the last group seen.
                    cancelModels.put(argInterviewerTask.getIntvTaskId(), interviewCancelModel);
                }
            }
            return cancelModels;
        }
        // This loads every interviewer task whose argintv id is in the given set and copies its
        // stored taskstatus, so tasks not being cancelled are included as well.
        DynamicObject[] taskObjects = IntvTaskHelper.getInstance().getIntvTaskObjs(new QFilter("argintv.id", "in", argIntvIds));
        for (DynamicObject taskObject : taskObjects) {
            InterviewCancelModel interviewCancelModel = new InterviewCancelModel();
            interviewCancelModel.setInterviewerId(taskObject.getLong("INTERVIEWER.id"));
            interviewCancelModel.setInterviewerTaskId(taskObject.getLong("id"));
            interviewCancelModel.setGroupId(taskObject.getLong("INTVGROUP.id"));
            interviewCancelModel.setTaskStatus(taskObject.getString("taskstatus"));
            cancelModels.put(taskObject.getLong("id"), interviewCancelModel);
        }
        return cancelModels;
    }
}
