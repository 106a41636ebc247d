package kd.tsc.tspr.common.constants.hire;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * 录用薪酬初始化数据常量
 */
public class HireSalaryInitDataConstants {

    /**
     * 薪酬定稿复制到薪酬时不带入的字段
     */
    public static final Set<String> SALARYBILL_UN_COPY_VAL = ImmutableSet.of("id", "billno", "name", "billstatus",
            "isexistsworkflow", "flowtasknum", "salary");

    /**
     * 薪酬:影响月薪及试用期月薪的字段
     */
    public static final Set<String> CHECK_MONTH_KEY = ImmutableSet.of("basicwage", "achievementwage",
            "positionwage", "paytype", "paynum");

    /**
     * 津贴福利字段
     */
    public static final Set<String> CHECK_FEE_KEY = ImmutableSet.of("trafficfee", "trafficfeecompany",
            "restaurantfee", "restaurantfeecompany", "communicationfee", "communicafeecompany", "rentfee",
            "rentfeecompany", "housingfee", "housingfeecompany");

    /**
     * 激励字段
     */
    public static final Set<String> CHECK_EXCITATION_KEY = ImmutableSet.of("rssharnum", "yearsharnum",
            "yearsharcur", "opsharnum", "opvalnum", "opvalcur");
}
