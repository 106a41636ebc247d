/*
 * Works out which notices an edited interview needs and sends them in one batch. processEditor
 * indexes update results by group and pools deleted, added and unchanged interviewer ids across
 * all groups. It then runs up to three passes in a fixed order. A time or address change sends
 * edit-update mail to candidates, receptionists and unchanged interviewers. Added interviewers get
 * add-template mail, and deleted interviewers get mail built by the cancel helper. Each pass
 * appends into one shared list, which is sent once at the end.
 */
package kd.tsc.tspr.business.domain.intv.service.intvmail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tspr.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tspr.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewMailSendBean;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tspr.common.enums.intv.InterviewMailRol;
import kd.tsc.tspr.common.enums.intv.InterviewMailType;

import org.apache.commons.collections.CollectionUtils;

/**
 * 编辑面试 日历更新 mail提醒
 */
public class IntvMailEditorHelper {

    /**
     * The holder class gives a lazily created singleton through JVM class initialisation.
     */
    private static class IntvMailEditorHelperHolder {
        private final static IntvMailEditorHelper INSTANCE=new IntvMailEditorHelper();
    }
    private IntvMailEditorHelper(){}
    public  static IntvMailEditorHelper  getInstance(){
        return IntvMailEditorHelper.IntvMailEditorHelperHolder.INSTANCE;
    }
    public static final Log log = LogFactory.getLog(IntvMailEditorHelper.class);


    /**
     * 编辑更新 处理mail
     * @param dataEntity 面试dy
     * @param updateDataEntityList 面试分组更新结果
     */
    public void processEditor(DynamicObject dataEntity,List<ArgIntvUpdateResultEntity> updateDataEntityList) {
        // 根据分组id 建立map 生成面试官和候选人的 邮件模板
        Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap = Maps.newHashMapWithExpectedSize(16);
        // Later results with the same group id overwrite earlier ones. Mail builders look up group
        // changes through this map.
        for (ArgIntvUpdateResultEntity updateDataEntity : updateDataEntityList) {
            groupUpdateMap.put(updateDataEntity.getGroupId(), updateDataEntity);
        }
        // 邮件待发送列表
        List<InterviewMailSendBean> sendMailBeanList = new ArrayList<>();
        // 存储 面试官id信息
        List<Long> delInterviewIds = new ArrayList<>();
        List<Long> addInterviewIds = new ArrayList<>();
        List<Long> noChangeInterviewIds = new ArrayList<>();
        // Ids from all groups are concatenated without de-duplication. Duplicates do no harm
        // because the lists are only used for contains checks.
        for (ArgIntvUpdateResultEntity argIntvUpdateResultEntity : updateDataEntityList) {
            // 展示删除的面试官
            delInterviewIds.addAll(argIntvUpdateResultEntity.getInterViewerIdDelete());
             // 展示增加的面试官
            addInterviewIds.addAll(argIntvUpdateResultEntity.getInterViewerIdAdd());
            // 展示没有变化的面试官
            noChangeInterviewIds.addAll(argIntvUpdateResultEntity.getInterViewerIdNoChange());
        }
        // 编辑 面试对象数据id
        long interviewId = dataEntity.getLong("id");
        // 编辑面试之前 原始的面试信息
        DynamicObject oldDataEntity = ArgIntvHelper.INSTANCE.getIntvDataEntiry(interviewId);
        // 面试任务数据
        DynamicObject[] interviewTaskIds = ArgIntvHelper.findIntvTaskByArgIntvId(interviewId);
        // The task arrays are loaded once by interview id and reused by both processAddNew calls
        // below.
        DynamicObject[] candidateTaskId = IntvAppfileTaskHelper.getInstance().findCandidateTaskByArgIntvId(interviewId);
        // 编辑面试通知模板
        InterviewNoticeModel type = IntvMailCommonHelper.getInstance().getInterviewNoticeModel(dataEntity, InterviewMailType.EDIT);
        boolean timeOrAddressChange = false;
        // This is true if any group changed interview time, group address, candidate address or
        // interviewer address. It stays false for an empty update list.
        timeOrAddressChange = isTimeOrAddressChange(updateDataEntityList, timeOrAddressChange);
        if(timeOrAddressChange) {
            // 时间和地址变更 发送更新邮件 邮件模板使用当前的
            InterviewNoticeModel editType = IntvMailCommonHelper.getInstance().getInterviewNoticeModel(dataEntity, InterviewMailType.EDIT_UPDATE);
            // The base EDIT model and the EDIT_UPDATE model both come from the edited entity. The
            // generated beans cover every role and are filtered next.
            List<InterviewMailSendBean> interviewMailSendBeans = IntvMailHelper.getInstance().processAddNew(dataEntity, Lists.newArrayList(interviewTaskIds), Lists.newArrayList(candidateTaskId), false, type, groupUpdateMap, editType);
            // Candidates and receptionists all receive the update. Interviewers only receive it if
            // unchanged, because added and deleted interviewers get their own mail below.
            processAddrOrTime(sendMailBeanList, noChangeInterviewIds, interviewMailSendBeans);
        }
        // The flag is set as soon as any group lists an added interviewer, which avoids building
        // add mail when nothing was added.
        boolean addInterviewer = false;
        for (ArgIntvUpdateResultEntity argIntvUpdateResultEntity : updateDataEntityList) {
            if (CollectionUtils.isNotEmpty(argIntvUpdateResultEntity.getInterViewerIdAdd())){
                addInterviewer = true;
                break;
            }
        }
        if(addInterviewer) {
            // The add pass takes oldDataEntity for the ADD template and the edited entity for the
            // rest.
            processEditorAddInterview(dataEntity, groupUpdateMap, sendMailBeanList, addInterviewIds, oldDataEntity, interviewTaskIds, candidateTaskId);
        }
        boolean delInterviewer = false;
        for (ArgIntvUpdateResultEntity argIntvUpdateResultEntity : updateDataEntityList) {
            if (CollectionUtils.isNotEmpty(argIntvUpdateResultEntity.getInterViewerIdDelete())){
                delInterviewer = true;
                break;
            }
        }
        if(delInterviewer) {
            // The cancel helper chooses its send path from this model. For EDIT_CANCEL_INTERVIEW
            // it only pushes system messages to deleted interviewers and leaves mailing to this
            // class.
            InterviewNoticeModel editType = IntvMailCommonHelper.getInstance().getInterviewNoticeModel(dataEntity, InterviewMailType.EDIT_CANCEL_INTERVIEW);
            processEditorDelInterview(oldDataEntity, sendMailBeanList, delInterviewIds,editType, updateDataEntityList);
        }
        // This is the single mail send for the edit, holding all beans gathered by the passes
        // above in pass order.
        IntvMailCommonHelper.getInstance().sendMessage(sendMailBeanList);
    }



    /**
     * The incoming value is returned unchanged when no group reports a change. The loop stops at
     * the first group with any of the four flags set.
     */
    private boolean isTimeOrAddressChange(List<ArgIntvUpdateResultEntity> updateDataEntityList, boolean timeOrAddressChange) {
        for (ArgIntvUpdateResultEntity argIntvUpdateResultEntity : updateDataEntityList) {
            boolean time = argIntvUpdateResultEntity.isGroupIntvTimeChange();
            boolean groupAddressChange = argIntvUpdateResultEntity.isGroupAddressChange();
            boolean groupAppAddressChange = argIntvUpdateResultEntity.isGroupAppAddressChange();
            boolean groupInterviewerAddressChange = argIntvUpdateResultEntity.isGroupInterviewerAddressChange();
            if (groupAddressChange || time || groupAppAddressChange || groupInterviewerAddressChange){
                timeOrAddressChange = true;
                break;
            }
        }
        return timeOrAddressChange;
    }

    /**
     * 处理 编辑 面试 删除面试任务 需要取消任务
     * @param dataEntity 更新面试对象
     * @param sendMailBeanList 邮件发送列表
     * @param delInterviewIds 删除的面试官id列表
     * @param type 面试邮件类型
     * @param updateDataEntityList 面试分组更新结果
     */
    private void processEditorDelInterview(DynamicObject dataEntity, List<InterviewMailSendBean> sendMailBeanList, List<Long> delInterviewIds,InterviewNoticeModel type,List<ArgIntvUpdateResultEntity> updateDataEntityList) {
        // The cancel helper receives the reloaded interview (oldDataEntity from the caller)
        // together with the deleted ids and update results. Its cancel models therefore include
        // only tasks whose change type is Delete.
        List<InterviewMailSendBean> interviewMailSendBeans = IntvMailCancelHelper.getInstance().processCancel(Lists.newArrayList(dataEntity), delInterviewIds ,type, updateDataEntityList);
        for (InterviewMailSendBean interviewMailSendBean : interviewMailSendBeans) {
            // Only interviewer beans for deleted interviewers are kept. The candidate and
            // receptionist cancel mail built by the helper is dropped, because the interview
            // itself continues.
            if (interviewMailSendBean.getInterviewMailRol() == InterviewMailRol.INTERVIEWER && delInterviewIds.contains(interviewMailSendBean.getId())) {
                sendMailBeanList.add(interviewMailSendBean);
            }
        }
    }

    /**
     * 添加面试官 编辑更新通知面试官
     * @param dataEntity 面试dy
     * @param groupUpdateMap 面试组map
     * @param sendMailBeanList 邮件发送列表
     * @param addInterviewIds 增加的面试官id列表
     * @param oldDataEntity 原始的面试信息
     * @param interviewTaskIds 面试官任务数据
     * @param candidateTaskId 候选人任务数据
     */

    private void processEditorAddInterview(DynamicObject dataEntity, Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap, List<InterviewMailSendBean> sendMailBeanList, List<Long> addInterviewIds, DynamicObject oldDataEntity, DynamicObject[] interviewTaskIds, DynamicObject[] candidateTaskId) {
        // 变更模板
        InterviewNoticeModel type = IntvMailCommonHelper.getInstance().getInterviewNoticeModel(oldDataEntity, InterviewMailType.ADD);
        // The ADD template is read from oldDataEntity and the EDIT_ADD_INTERVIEW template from the
        // edited entity. Both are handed to processAddNew, which builds beans for all roles.
        InterviewNoticeModel editType = IntvMailCommonHelper.getInstance().getInterviewNoticeModel(dataEntity, InterviewMailType.EDIT_ADD_INTERVIEW);
        // 需要升级 通知模板 为添加场景邮件信息
        List<InterviewMailSendBean> interviewMailSendBeans = IntvMailHelper.getInstance().processAddNew(dataEntity, Lists.newArrayList(interviewTaskIds), Lists.newArrayList(candidateTaskId), false, type, groupUpdateMap, editType);
        for (InterviewMailSendBean interviewMailSendBean : interviewMailSendBeans) {
            // 查看是否为面试官 且在这次编辑更新中是增加的面试官
            if (interviewMailSendBean.getInterviewMailRol() == InterviewMailRol.INTERVIEWER && addInterviewIds.contains(interviewMailSendBean.getId())) {
                sendMailBeanList.add(interviewMailSendBean);
            }
        }
    }

    /**
     * 编辑中时间或地址变更 发送通知
     * @param sendMailBeanList 邮件发送列表
     * @param noChangeInterviewIds 未变化的面试官id列表
     * @param interviewMailSendBeans 编辑更新通知转为面试官的信息
     */
    private void processAddrOrTime(List<InterviewMailSendBean> sendMailBeanList, List<Long> noChangeInterviewIds, List<InterviewMailSendBean> interviewMailSendBeans) {
        // 循环处理信息 如果时 候选人 + 前台 则无需判断 如果为面试官  再判断是否为未发生变化的面试官
        for (InterviewMailSendBean interviewMailSendBean : interviewMailSendBeans) {
            // For example, with unchanged interviewer ids [7, 9], a bean for interviewer 8 is
            // dropped, a bean for interviewer 9 is kept, and every candidate or receptionist bean
            // is kept.
            if (InterviewMailRol.INTERVIEWER == interviewMailSendBean.getInterviewMailRol()) {
                if(noChangeInterviewIds.contains(interviewMailSendBean.getId())) {
                    sendMailBeanList.add(interviewMailSendBean);
                }
            } else {
                sendMailBeanList.add(interviewMailSendBean);
            }
        }
    }
}
