/*
 * Handles a split-onboarding response: turns its result into an OnbrdRespVal, splits the app file
 * it names, then passes the same message object to the inherited sendMessage with the
 * split-onboarding queue.
 */
package kd.tsc.tspr.business.domain.mq.producer.appfile;

import com.alibaba.fastjson.JSON;

import kd.tsc.tspr.business.domain.appfile.service.AppFileService;
import kd.tsc.tspr.business.domain.mq.producer.ProducerStrategyService;
import kd.tsc.tspr.common.dto.response.OnbrdRespVal;
import kd.tsc.tspr.common.dto.response.ResponseDTO;

public class BreakupOnbrdProducer implements ProducerStrategyService {

    //队列-拆分入职
    private static final String BREAKUP_ONBRD_QUEUE = "tsc.tso.breakuponbrd_queue";

    @Override
    public void handle(Object msg) {
        ResponseDTO<OnbrdRespVal> onbrdRespTO = (ResponseDTO<OnbrdRespVal>) msg;

        log.info("send breakup onbrd message body");
        String onboardType = onbrdRespTO.getOnboardType();
        log.info("send breakup onbrd message onboardType : {}", onboardType);
        // The cast above is unchecked, so the result may hold any object; a JSON round trip
        // rebuilds it as an OnbrdRespVal.
        String result = JSON.toJSONString(onbrdRespTO.getResult());
        OnbrdRespVal onbrdRespVal = JSON.parseObject(result, OnbrdRespVal.class);
        log.info("send breakup onbrd message onbrdRespVal");
        // msg is this same object, so the queue receives the typed result; if breakupAppFile
        // throws, nothing is sent.
        onbrdRespTO.setResult(onbrdRespVal);

        //拆分申请档案
        AppFileService.getInstance().breakupAppFile(onbrdRespVal.getAppFileId());

        //消息发送到队列
        sendMessage(msg, BREAKUP_ONBRD_QUEUE);
    }
}
