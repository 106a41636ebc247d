package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * Stand-in for tsrbd's dispatch helper to other apps' services by service name; here it reaches the
 * Yunzhijia meeting service stand-in ({@link YzjMeetingService}).
 */
public class TscDispatchServiceHelper {

    public static Map<String, Object> invokeBizServiceByMap(String serviceName, Map<String, Object> params) {
        YzjMeetingService service = YzjMeetingService.getInstance();
        switch (serviceName) {
            case "yzjMeetingCreate":
                return service.create(params);
            case "yzjMeetingModify":
                return service.modify(params);
            case "yzjMeetingCancel":
                return service.cancel(params);
            case "getMeetingInfo":
                return service.getMeetingInfo(params);
            default:
                throw new KDBizException("no service " + serviceName);
        }
    }
}
