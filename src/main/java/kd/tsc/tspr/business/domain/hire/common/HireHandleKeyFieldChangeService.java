/*
 * Turns the business-changed properties of a hire bill into one 、-joined list of field labels. It
 * uses maps from property name to a label Supplier, one for job-rank fields, one for salary fields
 * and one that merges both. The job-rank and salary methods describe a single bill.
 * approvalHandleKeyFieldChange handles many bills and keys each result by the application file's
 * id.
 */
package kd.tsc.tspr.business.domain.hire.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 功能描述：拟入转正更改字段的变化
 *          1、主工作经历：拟入职岗位、拟入职部门、职位体系方案、拟入职职位、职级、职等、工作地点、任职类型、用工关系类型分类、是否有试用期、试用期期限
 *          2、薪资信息：付薪币别、基本工资、岗位工资、绩效工资、年终奖金、交通津贴、餐饮津贴、通讯津贴、租房津贴、住房津贴、限制性股权（RS)授予数量、限制性股票年授予价值、期权（Option）授予数量、期权年授予价值、试用期月薪
 */
public class HireHandleKeyFieldChangeService {

    /**
     * Chinese enumeration comma used to join labels, e.g. "基本工资、岗位工资".
     */
    private static final String DELIMITER = "、";

    /**
     * The same "_id" suffix carried by the base-data keys in the maps, such as position_id.
     */
    public static final String BASE_DATA_DIRTY_FIX = "_id";

    /** 主工作经历相关的动态字段 **/
    private static final Map<String, Supplier<String>> JOBRANKMAP = Maps.newHashMap();
    /** 薪资信息相关的动态字段 **/
    private static final Map<String, Supplier<String>> SALARYMAP = Maps.newHashMap();

    /**
     * Union of the job-rank and salary maps, used for approval descriptions.
     */
    private static final Map<String, Supplier<String>> APPROVALMAP = Maps.newHashMap();

    static {
        /** 主工作经历相关的 **/
        JOBRANKMAP.put("position_id", HireHandleKeyFieldChangeKDStringHelper::position);
        // Suppliers defer each label lookup to the moment a description is built, not to class
        // initialisation.
        JOBRANKMAP.put("dept_id", HireHandleKeyFieldChangeKDStringHelper::dept);
        JOBRANKMAP.put("jobscm_id", HireHandleKeyFieldChangeKDStringHelper::jobScm);
        JOBRANKMAP.put("job_id", HireHandleKeyFieldChangeKDStringHelper::job);
        JOBRANKMAP.put("joblevel_id", HireHandleKeyFieldChangeKDStringHelper::jobLevel);
        JOBRANKMAP.put("jobgrade_id", HireHandleKeyFieldChangeKDStringHelper::jobGradle);
        JOBRANKMAP.put("workaddr_id", HireHandleKeyFieldChangeKDStringHelper::workAddr);
        JOBRANKMAP.put("posttype_id", HireHandleKeyFieldChangeKDStringHelper::postType);
        JOBRANKMAP.put("labrelstatuscls_id", HireHandleKeyFieldChangeKDStringHelper::labRelStatusCls);
        JOBRANKMAP.put("isprobation", HireHandleKeyFieldChangeKDStringHelper::isProbation);
        JOBRANKMAP.put("probationnum", HireHandleKeyFieldChangeKDStringHelper::proBationNum);
        /** 薪资信息相关的 **/
        SALARYMAP.put("formalcurrency_id", HireHandleKeyFieldChangeKDStringHelper::formalCurrency);
        SALARYMAP.put("basicwage", HireHandleKeyFieldChangeKDStringHelper::basicWage);
        SALARYMAP.put("positionwage", HireHandleKeyFieldChangeKDStringHelper::positionWage);
        SALARYMAP.put("achievementwage", HireHandleKeyFieldChangeKDStringHelper::achievementWage);
        SALARYMAP.put("yearendbonus", HireHandleKeyFieldChangeKDStringHelper::yearEndBonus);
        SALARYMAP.put("trafficfee", HireHandleKeyFieldChangeKDStringHelper::trafficFee);
        SALARYMAP.put("restaurantfee", HireHandleKeyFieldChangeKDStringHelper::restaurantFee);
        SALARYMAP.put("communicationfee", HireHandleKeyFieldChangeKDStringHelper::communicationFee);
        SALARYMAP.put("rentfee", HireHandleKeyFieldChangeKDStringHelper::rentFee);
        SALARYMAP.put("housingfee", HireHandleKeyFieldChangeKDStringHelper::housingFee);
        SALARYMAP.put("rssharnum", HireHandleKeyFieldChangeKDStringHelper::rssHarNum);
        SALARYMAP.put("yearsharnum", HireHandleKeyFieldChangeKDStringHelper::yearsHarNum);
        SALARYMAP.put("opsharnum", HireHandleKeyFieldChangeKDStringHelper::opsHarNum);
        SALARYMAP.put("opvalnum", HireHandleKeyFieldChangeKDStringHelper::opvalNum);
        SALARYMAP.put("probmonthlysalary", HireHandleKeyFieldChangeKDStringHelper::probMonthlySalary);

        // The two key sets share no names, so putAll overwrites nothing.
        APPROVALMAP.putAll(JOBRANKMAP);
        APPROVALMAP.putAll(SALARYMAP);
    }

    /**
     * 生成主工作经历中更改字段的描述
     */
    public static String jobRankHandleKeyFieldChange(DynamicObject dy) {
        return handleKeyFieldChange(dy, JOBRANKMAP);
    }

    public static String salaryHandleKeyFieldChange(DynamicObject dy) {
        return handleKeyFieldChange(dy, SALARYMAP);
    }

    public static Map<Long, String> approvalHandleKeyFieldChange(DynamicObject[] dyArr) {

        // A null appfile makes the bill skip, and two bills with the same appfile id leave the
        // later bill's value.
        Map<Long, String> supplementMap = Maps.newHashMapWithExpectedSize(dyArr.length);
        for (DynamicObject dy : dyArr) {
            DynamicObject appFileDy = dy.getDynamicObject("appfile");
            if (appFileDy == null) {
                continue;
            }
            String auditStatus = dy.getString("billstatus");
            // Only status G or A gets a description. Any other status maps the appfile id to null,
            // so callers see the key with no text.
            if (!HRStringUtils.equals(auditStatus, "G") && !HRStringUtils.equals(auditStatus, "A")) {
                supplementMap.put(appFileDy.getLong("id"), null);
            } else {
                supplementMap.put(appFileDy.getLong("id"), handleKeyFieldChange(dy, APPROVALMAP));
            }
        }
        return supplementMap;
    }

    /**
     * 生成更改字段的描述
     */
    private static String handleKeyFieldChange(DynamicObject dy, Map<String, Supplier<String>> map) {
        // Only properties flagged as business changes count. The label order follows this
        // iteration order, not map order.
        Iterable<IDataEntityProperty> bizChangedProperties = dy.getDataEntityState().getBizChangedProperties();
        Iterator<IDataEntityProperty> bizChangeProps = bizChangedProperties.iterator();
        // Capacity is map.size(). A formalcurrency change adds two extra labels, so the list may
        // grow past it.
        List<String> list = Lists.newArrayListWithCapacity(map.size());
        while (bizChangeProps.hasNext()) {
            IDataEntityProperty next = bizChangeProps.next();
            String key = next.getName();
            if (map.containsKey(key)) {
                list.add(map.get(key).get());
                // A pay-currency change also reports the benefit and probation currencies. For
                // example, changes to basicwage and formalcurrency_id give four labels: 基本工资 plus
                // the three currency labels, in iteration order.
                if (HRStringUtils.equals(key, "formalcurrency_id")) {
                    list.add(HireHandleKeyFieldChangeKDStringHelper.feeCurrency());
                    list.add(HireHandleKeyFieldChangeKDStringHelper.probCurrency());
                }
            }
        }
        // Returns null rather than an empty string when no mapped property changed.
        return list.size() > 0 ? String.join(DELIMITER, list) : null;
    }
}
