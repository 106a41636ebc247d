/*
 * Checks an ID card number by calling the bos IIdentityService validIdentityCardNo with null,
 * "CN01" and the number, then parsing the reply's isSuccess entry as text into a boolean.
 */
package kd.tsc.tspr.business.domain.rpc.impl;

import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tsc.tspr.business.domain.rpc.IBosRpcService;

public class BosRpcServiceImpl implements IBosRpcService {
    @Override
    public Boolean validateCardNo(String cardNo) {
        Map<String,Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBOSService("bos",
                "IIdentityService", "validIdentityCardNo", new Object[]{null, "CN01", cardNo});
        return Boolean.parseBoolean(result.get("isSuccess").toString());
    }
}
