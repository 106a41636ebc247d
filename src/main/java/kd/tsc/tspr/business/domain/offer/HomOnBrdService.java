package kd.tsc.tspr.business.domain.offer;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionOfferDataBo;
import kd.tsc.tspr.business.domain.offer.mq.model.LaunchInductionInfo;
import kd.tsc.tspr.common.dto.request.OnboardReqDTO;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;
import kd.tsc.tsrbs.business.domain.util.MsgCenterUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;

public class HomOnBrdService {

    private static final Map<String, String> map = new HashMap<>();

    private static final Log logger = LogFactory.getLog(HomOnBrdService.class);

    private static final String MSGPUB_NO = "MP20220808001004";
    private static final Long ACTION_ID = 104010L;

    public HomOnBrdService() {
    }

    static {
        map.put("D", "3");
        map.put("W", "2");
        map.put("M", "1");
    }

    /**
     * 发起入职
     */
    public void createOnBrd(LaunchInductionInfo launchInductionInfo) {
        Long candidateId = getCandidateId(launchInductionInfo.getAppfileId());
        //通过消息发起入职
        createOnbrdHandle(launchInductionInfo, candidateId);
    }

    private Long getCandidateId(Long appfileId) {
        QFilter qFilter = new QFilter("appfileid", "=", appfileId).and("iscurrentversion", "=", Boolean.TRUE);
        List<DynamicObject> candidateList = BaseHelper.selectByFilter(qFilter.toArray(), "hcf_candidate");
        if (CollectionUtils.isEmpty(candidateList)) {
            return null;
        }

        return candidateList.get(0).getLong("id");
    }


    private void createOnbrdHandle(LaunchInductionInfo launchInductionInfo, Long candidateId) {
        OnboardReqDTO OnboardReqDTO = this.convert2HOMReqDTOHandle(launchInductionInfo, candidateId);
        Map<String, Object> content = Maps.newHashMapWithExpectedSize(1);
        content.put("onboard_req", JSON.toJSONString(OnboardReqDTO));
        logger.info("createOnbrdHandle.onboard_req：{}", content);
        String msgTitle = String.format(ResManager.loadKDString("%s发起入职", "HomOnBrdService_0", "tsc-tspr-business", new Object[0]), OnboardReqDTO.getAppFileNumber());
        MsgCenterUtils.publishAction(MSGPUB_NO, ID.genLongId(), msgTitle, ACTION_ID, content);
    }


    private OnboardReqDTO convert2HOMReqDTOHandle(LaunchInductionInfo launchInductionInfo, Long candidateId) {
        Long appfileId = launchInductionInfo.getAppfileId();

        OnboardReqDTO OnboardReqDTO = new OnboardReqDTO();
        //候选人id
        OnboardReqDTO.setCandidateId(candidateId);

        //处理候选人信息
        this.candidateInfoHandle(OnboardReqDTO, candidateId);

        //处理报价单信息
        this.offerHandle(OnboardReqDTO, launchInductionInfo.getInductionOfferDataBo());

        //处理申请档案信息
        this.appFileHandle(OnboardReqDTO, appfileId);
        return OnboardReqDTO;
    }

    private void candidateInfoHandle(OnboardReqDTO OnboardReqDTO, Long candidateId) {
        QFilter qFilter = new QFilter("candidate", "=", candidateId).and("iscurrentversion", "=", Boolean.TRUE);
        //查询联系方式
        List<DynamicObject> contactInfoList = BaseHelper.selectByFilter(qFilter.toArray(), "hcf_cancontactinfo");
        if (CollectionUtils.isEmpty(contactInfoList)) {
            return;
        }
        DynamicObject contactInfo = contactInfoList.get(0);
        OnboardReqDTO.setPhone(contactInfo.getString("phone"));
        OnboardReqDTO.setEmail(contactInfo.getString("peremail"));

        List<DynamicObject> creInfoList = BaseHelper.selectByFilter(qFilter.toArray(), "hcf_cancre");
        if (CollectionUtils.isEmpty(creInfoList)) {
            return;
        }
        DynamicObject creInfo = creInfoList.get(0);
        OnboardReqDTO.setCertificateType(creInfo.getLong("credentialstype.id"));
        OnboardReqDTO.setCertificateNumber(creInfo.getString("number"));
    }

    private void offerHandle(OnboardReqDTO OnboardReqDTO, InductionOfferDataBo offerInfo) {
        BeanUtils.copyProperties(offerInfo, OnboardReqDTO);
        OnboardReqDTO.setOfferNumber(offerInfo.getNumber());
        OnboardReqDTO.setPperiodtermunit(map.get(offerInfo.getPperiodtermunit()));
        OnboardReqDTO.setHavePeriodTerm("1".equals(offerInfo.getIsHavePeriodTerm()));

        // 单值属性
        // 招聘类别
        Optional.ofNullable(offerInfo.getRecrutyp())
                .ifPresent(reCreTyp -> OnboardReqDTO.setRecrutyp(reCreTyp.getLong("id")));
        // 职务
        Optional.ofNullable(offerInfo.getPejob())
                .ifPresent(peJob -> OnboardReqDTO.setPejob(peJob.getLong("id")));
        // 职等、职级
        Optional.ofNullable(offerInfo.getJobgrade())
                .ifPresent(jobGrade -> OnboardReqDTO.setJobgrade(jobGrade.getLong("id")));
        Optional.ofNullable(offerInfo.getJoblevel())
                .ifPresent(jobLevel -> OnboardReqDTO.setJoblevel(jobLevel.getLong("id")));
        // 用人关系
        Optional.ofNullable(offerInfo.getEmprelationtype())
                .ifPresent(emprelationType -> OnboardReqDTO.setEmprelationtype(emprelationType.getLong("id")));

        // 多值属性
        // 所属组织
        Optional.ofNullable(offerInfo.getPeadminorg())
                .ifPresent(peadMinOrg -> {
                    OnboardReqDTO.setPeadminorg(peadMinOrg.getLong("id"));
                    OnboardReqDTO.setOrg(peadMinOrg.getLong("org.id"));
                });

        // 岗位，同时取岗位的职务
        Optional.ofNullable(offerInfo.getPeposition())
                .ifPresent(pePosition -> {
                    long pePositionId = pePosition.getLong("id");
                    if (0 != pePositionId) {
                        OnboardReqDTO.setPeposition(pePositionId);

                        DynamicObject selPePosition = BaseHelper.selectById(pePositionId, "hbpm_positionhr");
                        OnboardReqDTO.setPejob(selPePosition.getLong("job.id"));
                    }
                });

        // 标准岗位，同时取标准岗位的职务
        Optional.ofNullable(offerInfo.getPestdposition())
                .ifPresent(pestdPosition -> {
                    long pePositionId = pestdPosition.getLong("id");
                    if (0 != pePositionId) {
                        OnboardReqDTO.setPestdposition(pePositionId);
                        DynamicObject selPePosition = BaseHelper.selectById(pePositionId, "hbpm_stposition");
                        OnboardReqDTO.setPejob(selPePosition.getLong("job.id"));
                    }
                });


        //工作地点
        Optional.ofNullable(offerInfo.getPlacework())
                .ifPresent(place -> {
                    long workPlaceId = place.getLong("id");
                    if (0 != workPlaceId) {
                        DynamicObject workPlace = BaseHelper.selectById(workPlaceId, "hbss_workplace");
                        if (workPlace.getBoolean("ispermanworkplace")) {
                            OnboardReqDTO.setPlacework(workPlace.getLong("id"));
                        }

                        if (workPlace.getBoolean("iscontractworkplace")) {
                            OnboardReqDTO.setAgreePlacework(workPlace.getLong("id"));
                        }
                    }

                });
    }

    private void appFileHandle(OnboardReqDTO OnboardReqDTO, Long appFileId) {
        DynamicObject appFile = BaseHelper.selectById(appFileId, "tspr_appfile");
        OnboardReqDTO.setAppFileId(appFileId);
        OnboardReqDTO.setAppFileName(appFile.getString("name"));
        OnboardReqDTO.setAppFileNumber(appFile.getString("number"));
        OnboardReqDTO.setResacqmthd(appFile.getLong("resacqmthd.id"));

        DynamicObject appres = appFile.getDynamicObject("appres");
        if (Objects.isNull(appres))
            return;

        OnboardReqDTO.setAppresNumber(appres.getString("number"));
        OnboardReqDTO.setGender(appres.getLong("gender.id"));
        OnboardReqDTO.setNatreg(appres.getLong("natreg.id"));
    }

}
