/*
 * Maps resume gender codes to localized display text for the applicant detail view.
 */
package kd.tsc.tspr.business.domain.appfile.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 简历性别码值转文字
 */
public class DicConvertHelper {

    private DicConvertHelper() {
    }

    /**
     * Builds a new map on each call. Null and empty codes map to "", and codes "0", "1" and "2"
     * map to localized labels. Any other code returns null from get.
     */
    public static Map<String, String> getResumeGender() {
        Map<String, String> resumeGender = new HashMap<>(16);
        resumeGender.put("", "");
        resumeGender.put(null, "");
        resumeGender.put("0",
                ResManager.loadKDString("男", "DicConvertHelper_0", "tsc-tsrbs-business"));
        resumeGender.put("1",
                ResManager.loadKDString("女", "DicConvertHelper_1", "tsc-tsrbs-business"));
        resumeGender.put("2",
                ResManager.loadKDString("未知", "DicConvertHelper_2", "tsc-tsrbs-business"));
        return resumeGender;
    }

}
