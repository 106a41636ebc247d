/*
 * Consumes InductionCommModel objects that either launch or terminate an onboarding. A launch
 * message hands its launch info to HomOnBrdService.createOnBrd. A terminate message first breaks
 * up the application file, then publishes a breakup action built from the stop info through
 * MsgCenterUtils. The message is acked after either branch, and also when the type matches
 * neither; any exception denies it.
 */
package kd.tsc.tspr.business.domain.mq.consumer.hom;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.tsc.tspr.business.domain.appfile.service.AppFileService;
import kd.tsc.tspr.business.domain.offer.HomOnBrdService;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionCommModel;
import kd.tsc.tspr.business.domain.offer.mq.model.StopInductionInfo;
import kd.tsc.tspr.common.dto.response.OnbrdRespVal;
import kd.tsc.tspr.common.dto.response.ResponseDTO;
import kd.tsc.tsrbs.business.domain.util.MsgCenterUtils;

public class OfferConsumer implements MessageConsumer {
    private static final Log log = LogFactory.getLog(OfferConsumer.class);
    /**
     * Action ID passed to every breakup publication made in publishMsgToOnbrd.
     */
    private static final Long ACTION_ID = 104010L;

    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {
        try {
            log.info("OfferConsumer.onMessage.body");
            // 启动/中止
            InductionCommModel model = (InductionCommModel) body;
            int messageType = model.getMessageType();
            if (messageType == InductionCommModel.MessageType.LAUNCH_INDUCTION.getCode()) {
                new HomOnBrdService().createOnBrd(model.getLaunchInductionInfo());
            } else if (messageType == InductionCommModel.MessageType.TERMINATE_INDUCTION.getCode()) {
                // 中止
                StopInductionInfo stopInductionInfo = model.getStopInductionInfo();
                // 中止报名信息
                AppFileService.getInstance().breakupAppFile(stopInductionInfo.getAppfileId());
                // 发送结束入职事件
                publishMsgToOnbrd(stopInductionInfo);
            }
            // ack
            acker.ack(messageId);
        } catch (Exception e) {
            // On a terminate message, a failure while publishing causes redelivery, which calls
            // breakupAppFile again for the same application file.
            log.error("OfferConsumer.onMessage", e);
            acker.deny(messageId);
        }

    }

    /**
     * Wraps the stop info in a ResponseDTO with onboard type "C", serializes it to JSON under the
     * single key "breakUpOnbrdInfo", and publishes it with a newly generated long ID on each call.
     */
    private void publishMsgToOnbrd(StopInductionInfo stopInductionInfo) {
        ResponseDTO<OnbrdRespVal> responseDTO = new ResponseDTO<>();
        responseDTO.setOnboardType("C");
        OnbrdRespVal onbrdRespVal = new OnbrdRespVal();
        onbrdRespVal.setAppFileId(stopInductionInfo.getAppfileId());
        onbrdRespVal.setBreakupTypeId(stopInductionInfo.getEndTypeId());
        onbrdRespVal.setBreakupReasonId(stopInductionInfo.getEndIdcReasonId());
        onbrdRespVal.setBreakupRemarks(stopInductionInfo.getEndIdcReasonStr());
        responseDTO.setResult(onbrdRespVal);
        Map<String, Object> contentMap = new HashMap<>(1);
        contentMap.put("breakUpOnbrdInfo", JSON.toJSONString(responseDTO));

        MsgCenterUtils.publishAction("MP20220824001006", ID.genLongId(), "breakup-onbrd", ACTION_ID, contentMap);
    }
}
