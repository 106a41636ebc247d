package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Stand-in for HR's service dispatcher: the same registry as DispatchServiceHelper (services registered
 * for (app, service) there).
 */
public class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, params);
    }
}
