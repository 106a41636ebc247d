/*
 * Converts a feedback result code into its localized display text taken from
 * HireRecommendKDStringHelper, and returns an empty string for codes it does not know.
 */
package kd.tsc.tspr.business.domain.hire.common;

import kd.tsc.tspr.business.domain.hire.recommend.HireRecommendKDStringHelper;

/**
 * hcsl-数据字典转换服务类
 * 
 */
public class HireDicConvertService {

    /**
     * 反馈结果编码转换为显示文本，未知编码返回空字符串
     */
    public static String feedbackResultDic(String code) {
        String dicVal = "";
        // Y, N, U and W each have their own text, and any other code keeps the empty default. The
        // code must not be null, because a switch on a String dereferences it.
        switch (code) {
            case "Y":
                dicVal = HireRecommendKDStringHelper.feedBackResultY();
                break;
            case "N":
                dicVal = HireRecommendKDStringHelper.feedBackResultN();
                break;
            case "U":
                dicVal = HireRecommendKDStringHelper.feedBackResultU();
                break;
            case "W":
                dicVal = HireRecommendKDStringHelper.feedBackResultW();
                break;
            default:
                break;
        }
        return dicVal;
    }
}
