/*
 * Starts onboarding by message: from a LaunchInductionInfo it builds an OnboardReqDTO and
 * publishes it as a message center action. createOnBrd first finds the current candidate version
 * for the app file. convert2HOMReqDTOHandle then fills the DTO in three steps: candidate contact
 * and credential data, offer data copied and resolved to ids, and app file data. The DTO is
 * serialized to JSON under the key onboard_req. The title uses the app file number, which only
 * appFileHandle sets, so the DTO must be complete before publishing.
 */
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

    /**
     * Maps offer probation unit codes to request codes: D to "3", W to "2", M to "1"; any other
     * code, or null, maps to null. It is only written in the static block.
     */
    private static final Map<String, String> PERIOD_UNIT_MAP = new HashMap<>();

    private static final Log logger = LogFactory.getLog(HomOnBrdService.class);

    /**
     * Both values are passed unchanged to publishAction for every onboarding launch.
     */
    private static final String MSGPUB_NO = "MP20220808001004";
    private static final Long ACTION_ID = 104010L;

    public HomOnBrdService() {
    }

    static {
        PERIOD_UNIT_MAP.put("D", "3");
        PERIOD_UNIT_MAP.put("W", "2");
        PERIOD_UNIT_MAP.put("M", "1");
    }

    /**
     * 发起入职
     */
    public void createOnBrd(LaunchInductionInfo launchInductionInfo) {
        // Null when no current candidate version exists; the null is still passed into the DTO and
        // the candidate queries.
        Long candidateId = getCandidateId(launchInductionInfo.getAppfileId());
        //通过消息发起入职
        createOnbrdHandle(launchInductionInfo, candidateId);
    }

    private Long getCandidateId(Long appfileId) {
        // Only rows flagged as the current version count, and if several match, the first returned
        // row wins.
        QFilter qFilter = new QFilter("appfileid", "=", appfileId).and("iscurrentversion", "=", Boolean.TRUE);
        List<DynamicObject> candidateList = BaseHelper.selectByFilter(qFilter.toArray(), "hcf_candidate");
        if (CollectionUtils.isEmpty(candidateList)) {
            return null;
        }

        return candidateList.get(0).getLong("id");
    }


    private void createOnbrdHandle(LaunchInductionInfo launchInductionInfo, Long candidateId) {
        OnboardReqDTO onboardReqDTO = this.convert2HOMReqDTOHandle(launchInductionInfo, candidateId);
        // The content holds exactly one entry, so the map is sized for one.
        Map<String, Object> content = Maps.newHashMapWithExpectedSize(1);
        content.put("onboard_req", JSON.toJSONString(onboardReqDTO));
        logger.info("createOnbrdHandle.onboard_req：{}", content);
        // The single %s in the localized pattern is filled with the app file number set earlier by
        // appFileHandle.
        String msgTitle = String.format(ResManager.loadKDString("%s发起入职", "HomOnBrdService_0", "tsc-tspr-business", new Object[0]), onboardReqDTO.getAppFileNumber());
        MsgCenterUtils.publishAction(MSGPUB_NO, ID.genLongId(), msgTitle, ACTION_ID, content);
    }


    /**
     * Candidate, offer and app file data are filled in that order, so a later step that sets the
     * same field wins.
     */
    private OnboardReqDTO convert2HOMReqDTOHandle(LaunchInductionInfo launchInductionInfo, Long candidateId) {
        Long appfileId = launchInductionInfo.getAppfileId();

        OnboardReqDTO onboardReqDTO = new OnboardReqDTO();
        //候选人id
        onboardReqDTO.setCandidateId(candidateId);

        //处理候选人信息
        this.candidateInfoHandle(onboardReqDTO, candidateId);

        //处理报价单信息
        this.offerHandle(onboardReqDTO, launchInductionInfo.getInductionOfferDataBo());

        //处理申请档案信息
        this.appFileHandle(onboardReqDTO, appfileId);
        return onboardReqDTO;
    }

    private void candidateInfoHandle(OnboardReqDTO onboardReqDTO, Long candidateId) {
        // One filter serves both the contact and the credential queries, since both entities link
        // to the candidate through the candidate field.
        QFilter qFilter = new QFilter("candidate", "=", candidateId).and("iscurrentversion", "=", Boolean.TRUE);
        //查询联系方式
        List<DynamicObject> contactInfoList = BaseHelper.selectByFilter(qFilter.toArray(), "hcf_cancontactinfo");
        // With no contact row the method returns early, so credential type and number also stay
        // unset even if credentials exist.
        if (CollectionUtils.isEmpty(contactInfoList)) {
            return;
        }
        DynamicObject contactInfo = contactInfoList.get(0);
        onboardReqDTO.setPhone(contactInfo.getString("phone"));
        onboardReqDTO.setEmail(contactInfo.getString("peremail"));

        List<DynamicObject> creInfoList = BaseHelper.selectByFilter(qFilter.toArray(), "hcf_cancre");
        if (CollectionUtils.isEmpty(creInfoList)) {
            return;
        }
        DynamicObject creInfo = creInfoList.get(0);
        onboardReqDTO.setCertificateType(creInfo.getLong("credentialstype.id"));
        onboardReqDTO.setCertificateNumber(creInfo.getString("number"));
    }

    private void offerHandle(OnboardReqDTO onboardReqDTO, InductionOfferDataBo offerInfo) {
        // Bean properties with matching names are copied first; the explicit setters below then
        // replace or add the values that need renaming or conversion, such as the raw unit code.
        BeanUtils.copyProperties(offerInfo, onboardReqDTO);
        onboardReqDTO.setOfferNumber(offerInfo.getNumber());
        // For example, an offer unit "W" becomes "2", and an unknown code leaves the unit null.
        onboardReqDTO.setPperiodtermunit(PERIOD_UNIT_MAP.get(offerInfo.getPperiodtermunit()));
        // Only the string "1" means a probation period; null or any other value gives false.
        onboardReqDTO.setHavePeriodTerm("1".equals(offerInfo.getIsHavePeriodTerm()));

        // 单值属性
        // 招聘类别
        Optional.ofNullable(offerInfo.getRecrutyp())
                .ifPresent(recruTyp -> onboardReqDTO.setRecrutyp(recruTyp.getLong("id")));
        // 职务
        Optional.ofNullable(offerInfo.getPejob())
                .ifPresent(peJob -> onboardReqDTO.setPejob(peJob.getLong("id")));
        // 职等、职级
        Optional.ofNullable(offerInfo.getJobgrade())
                .ifPresent(jobGrade -> onboardReqDTO.setJobgrade(jobGrade.getLong("id")));
        // As with the references above, only the referenced record's id is sent, and a null
        // reference leaves the DTO field untouched.
        Optional.ofNullable(offerInfo.getJoblevel())
                .ifPresent(jobLevel -> onboardReqDTO.setJoblevel(jobLevel.getLong("id")));
        // 用人关系
        Optional.ofNullable(offerInfo.getEmprelationtype())
                .ifPresent(emprelationType -> onboardReqDTO.setEmprelationtype(emprelationType.getLong("id")));

        // 多值属性
        // 所属组织
        Optional.ofNullable(offerInfo.getPeadminorg())
                .ifPresent(peAdminOrg -> {
                    // The admin org supplies two values: its own id and the id of its org
                    // reference.
                    onboardReqDTO.setPeadminorg(peAdminOrg.getLong("id"));
                    onboardReqDTO.setOrg(peAdminOrg.getLong("org.id"));
                });

        // 岗位，同时取岗位的职务
        Optional.ofNullable(offerInfo.getPeposition())
                .ifPresent(pePosition -> {
                    // An id of 0 is treated as no position and skipped.
                    long pePositionId = pePosition.getLong("id");
                    if (0 != pePositionId) {
                        onboardReqDTO.setPeposition(pePositionId);

                        // The position's job replaces any pejob taken from the offer above.
                        DynamicObject selPePosition = BaseHelper.selectById(pePositionId, "hbpm_positionhr");
                        onboardReqDTO.setPejob(selPePosition.getLong("job.id"));
                    }
                });

        // 标准岗位，同时取标准岗位的职务
        Optional.ofNullable(offerInfo.getPestdposition())
                .ifPresent(pestdPosition -> {
                    long pePositionId = pestdPosition.getLong("id");
                    if (0 != pePositionId) {
                        onboardReqDTO.setPestdposition(pePositionId);
                        // This runs after the position block, so when both are present the
                        // standard position's job wins. The precedence is standard position, then
                        // position, then the offer's own job.
                        DynamicObject selPePosition = BaseHelper.selectById(pePositionId, "hbpm_stposition");
                        onboardReqDTO.setPejob(selPePosition.getLong("job.id"));
                    }
                });


        //工作地点
        Optional.ofNullable(offerInfo.getPlacework())
                .ifPresent(place -> {
                    // An id of 0 means no workplace, and nothing is set.
                    long workPlaceId = place.getLong("id");
                    if (0 != workPlaceId) {
                        // The workplace is reloaded to read its flags. It becomes the permanent
                        // workplace, the contract workplace, both, or neither.
                        DynamicObject workPlace = BaseHelper.selectById(workPlaceId, "hbss_workplace");
                        if (workPlace.getBoolean("ispermanworkplace")) {
                            onboardReqDTO.setPlacework(workPlace.getLong("id"));
                        }

                        if (workPlace.getBoolean("iscontractworkplace")) {
                            onboardReqDTO.setAgreePlacework(workPlace.getLong("id"));
                        }
                    }

                });
    }

    private void appFileHandle(OnboardReqDTO onboardReqDTO, Long appFileId) {
        // The app file is loaded by id. Its id, name, number and resacqmthd are set before the
        // appres check, so they are filled even without appres.
        DynamicObject appFile = BaseHelper.selectById(appFileId, "tspr_appfile");
        onboardReqDTO.setAppFileId(appFileId);
        onboardReqDTO.setAppFileName(appFile.getString("name"));
        onboardReqDTO.setAppFileNumber(appFile.getString("number"));
        onboardReqDTO.setResacqmthd(appFile.getLong("resacqmthd.id"));

        DynamicObject appres = appFile.getDynamicObject("appres");
        // Without an appres reference, its number, gender and natreg stay unset.
        if (Objects.isNull(appres))
            return;

        onboardReqDTO.setAppresNumber(appres.getString("number"));
        onboardReqDTO.setGender(appres.getLong("gender.id"));
        onboardReqDTO.setNatreg(appres.getLong("natreg.id"));
    }

}
