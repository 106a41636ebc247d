/*
 * Sends meeting create, modify and cancel requests through
 * TscDispatchServiceHelper.invokeBizServiceByMap to the services "yzjMeetingCreate",
 * "yzjMeetingModify" and "yzjMeetingCancel". Each method turns its input into a parameter map,
 * calls the service, converts the returned map into a YzjResultBean through a JSON round trip and
 * checks its success flag. createMeeting returns the new meeting id, or an empty string on
 * failure. modifyMeeting and cancelMeeting only log the outcome. cancelMeeting first looks up the
 * arranger's open id and stops without calling the service when none is found.
 */
package kd.tsc.tspr.business.domain.intv.service.calendar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.intv.service.BosUserServiceHelper;
import kd.tsc.tspr.common.entity.intv.calendar.YzjCreateMeetingBean;
import kd.tsc.tspr.common.entity.intv.calendar.YzjModifyMeetingBean;
import kd.tsc.tspr.common.entity.intv.calendar.YzjResultBean;
import kd.tsc.tsrbd.business.domain.common.service.TscDispatchServiceHelper;

public class NotifyYzjOperateHelper {

    public static final Log log = LogFactory.getLog(NotifyYzjOperateHelper.class);


    public static String createMeeting(YzjCreateMeetingBean yzjCreateMeetingBean){
        // Serialising the bean to JSON and parsing it back yields a plain map of its properties,
        // the form invokeBizServiceByMap accepts.
        Map<String,Object> params = JSON.parseObject(JSON.toJSONString(yzjCreateMeetingBean),Map.class);
        log.info("Yzj -> createMeeting return {}", JSON.toJSONString(yzjCreateMeetingBean));
        Map<String,Object> meetingCreate = TscDispatchServiceHelper.invokeBizServiceByMap("yzjMeetingCreate",params);
        log.info("Yzj -> createMeeting return {}", JSON.toJSONString(meetingCreate));
        // The returned map takes the same JSON round trip to become a typed YzjResultBean.
        YzjResultBean yzjResultBean = JSONObject.parseObject(JSON.toJSONString(meetingCreate),YzjResultBean.class);
        Boolean success = yzjResultBean.getSuccess();
        // The Boolean is unboxed here, so a result without a success flag throws
        // NullPointerException.
        if(success){
           // The meeting id is read from the data object of the result; failure falls through to
           // the empty string, which is how callers can tell no meeting was created.
           return yzjResultBean.getData().getString("meetingId");
        }
        return "";
    }
    public static void   modifyMeeting(YzjModifyMeetingBean yzjModifyMeetingBean){
        // Builds the modify parameters the same way as createMeeting, from the bean's JSON form.
        Map<String,Object> params = JSON.parseObject(JSON.toJSONString(yzjModifyMeetingBean),Map.class);
        log.info("Yzj -> createMeeting return {}", JSON.toJSONString(yzjModifyMeetingBean));
        Map<String, Object> meetingModify = TscDispatchServiceHelper.invokeBizServiceByMap("yzjMeetingModify", params);
        log.info("Yzj -> createMeeting return {}", JSON.toJSONString(meetingModify));
        YzjResultBean yzjResultBean = JSONObject.parseObject(JSON.toJSONString(meetingModify),YzjResultBean.class);
        Boolean success = yzjResultBean.getSuccess();
        // The outcome is only logged at debug level; nothing is returned or thrown, so callers
        // cannot learn whether the change took effect.
        if(success){
            log.debug("meetingId {} modify success ",yzjModifyMeetingBean.getId());
        }else{
            log.debug("meetingId {} modify fail,errorCode{} error message{} ",yzjModifyMeetingBean.getId(),yzjResultBean.getErrorCode(),yzjResultBean.getError());
        }
    }

    /**
     * The arranger's user id is mapped to an open id through BosUserServiceHelper, because the
     * cancel request is sent with that open id and the channel id.
     */
    public static void   cancelMeeting(String channelId,Long interviewArrangerId){
        DynamicObject[] userOpenIds = BosUserServiceHelper.queryOpenIdsByUserIds(Collections.singletonList(interviewArrangerId));
        // A null or empty lookup result ends the method after an info log, without calling the
        // cancel service.
        if(Objects.isNull(userOpenIds)||userOpenIds.length==0){
            log.info("Yzj -> cancelMeeting params channelId {},interviewArrangerId{} cannot get userOpenId", channelId,interviewArrangerId);
            return;
        }
        // Only the first returned row is used if several come back.
        String userOpenId = userOpenIds[0].getString("useropenid");
        log.info("Yzj ->  cancelMeeting query userinfo,channelId is {},interviewArrangerId is {},userOpenId is {}",channelId,interviewArrangerId,userOpenId);
        // The map holds exactly two entries, id and openid, so it is sized for two.
        Map<String,Object> params = Maps.newHashMapWithExpectedSize(2);
        params.put("id",channelId);
        params.put("openid",userOpenId);
        log.info("Yzj -> cancelMeeting params {}", JSON.toJSONString(params));
        Map<String, Object> yzjMeetingCancel = TscDispatchServiceHelper.invokeBizServiceByMap("yzjMeetingCancel", params);
        log.info("Yzj -> cancelMeeting params {}", JSON.toJSONString(params));
        YzjResultBean yzjResultBean = JSONObject.parseObject(JSON.toJSONString(yzjMeetingCancel),YzjResultBean.class);
        Boolean success = yzjResultBean.getSuccess();
        // As in modifyMeeting, success and failure are only logged at debug level.
        if(success){
            log.debug("meetingId {} modify success ",channelId);
        }else{
            log.debug("meetingId {} modify fail,errorCode{} error message{} ",channelId,yzjResultBean.getErrorCode(),yzjResultBean.getError());
        }
    }
}
