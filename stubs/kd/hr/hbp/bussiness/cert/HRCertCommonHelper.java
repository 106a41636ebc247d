package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the HR platform's licence check (a licence server): no licence is bought here, so every
 * request for more licensed objects is refused.
 */
public class HRCertCommonHelper {

    private HRCertCommonHelper() {
    }

    public static Map<String, String> verifyCertCount(String bizAppId, String bizObjId, Integer number) {
        Map<String, String> result = new HashMap<>(1);
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        return result;
    }
}
