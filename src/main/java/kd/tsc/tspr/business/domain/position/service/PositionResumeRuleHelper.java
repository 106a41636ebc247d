/*
 * Maintains the resume distribution rules (tspr_positionrule records) attached to a position and
 * keeps their enable flag in step with the position. addWhenPositionCreate writes two preset rules
 * per new position, one matching on position code and one on a keyword built from name and cities.
 * addOneAfterPositionExist adds a further rule only after checkKeywordInclude shows that its
 * keywords neither repeat, fall inside, nor contain an existing rule of the same mode.
 * statusChange moves the enable flag of all a position's rules together. Whenever rules become
 * enabled through these paths, PublishMsgUtil.positionRulePublishMsg is called with them and type
 * 2.
 */
package kd.tsc.tspr.business.domain.position.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tspr.business.domain.position.service.bo.PosResumeRuleParamBO;
import kd.tsc.tsrbd.business.domain.common.entity.BizResults;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;
import kd.tsc.tsrbs.common.utils.PublishMsgUtil;

public class PositionResumeRuleHelper {

    private PositionResumeRuleHelper(){
       throw new IllegalStateException("PositionResumeRuleHelper class");
    }

    private static final Log logger = LogFactory.getLog(PositionResumeRuleHelper.class);

    /**
     * Shared service over tspr_positionrule used by the queries in statusChange and
     * addOneAfterPositionExist.
     */
    private static HRBaseServiceHelper positionRuleService = new HRBaseServiceHelper("tspr_positionrule");

    private static String selects = "distrimode,keyword,enable";

    /**
     * Unlike selects, this includes positionid, which changeStatus logs from the loaded records
     * before passing them to the publish call.
     */
    private static String ruleSelects = "distrimode,keyword,positionid,enable";

    /**
     * Failure codes set by checkKeywordInclude: -10 exact repeat, -20 when every new keyword is
     * already in the old rule, -30 when every old keyword is in the new one.
     */
    public static final Integer KEYWORD_REPEAT_CODE = -10;

    public static final Integer KEYWORD_INCLUDE_CODE = -20;

    public static final Integer KEYWORD_INCLUDED_CODE = -30;

    /**
     * 职位状态修改时对简历分配规则状态控制
     *
     * @param positionStatus 职位状态为A表示启用状态
     * @param hasEmail       简历流转规则职位生效邮箱之前为0则改为1发MQ消息,原本为1则改为0
     */
    public static BizResult statusChange(Long positionId, String positionStatus, boolean hasEmail) {
        logger.info("PositionResumeRuleHelper.statusChange.positionId:{},positionStatus:{},hasEmail:{}", positionId,
                positionStatus, hasEmail);
        if (Objects.isNull(positionId)) {
            return BizResults.failed("positionId is null");
        }
        if (HRStringUtils.isEmpty(positionStatus)) {
            return BizResults.failed("positionStatus is empty");
        }
        QFilter filter = new QFilter("positionid", "=", positionId);
        DynamicObject[] dynamicObjects = positionRuleService.query(ruleSelects, new QFilter[]{filter});
        if (dynamicObjects.length == 0) {
            return BizResults.failed("no rules");
        }
        // The first record's enable flag is taken as the state of the whole set, and every record
        // is then overwritten with the new value, so the rules of a position stay uniform.
        String statusDB = dynamicObjects[0].getString("enable");
        String status = changeStatus(positionStatus, hasEmail, dynamicObjects, statusDB);
        // An empty status means no transition applied, and nothing is saved.
        if(HRStringUtils.isEmpty(status)){
            return BizResults.failed("status no change");
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("enable", status);
        }
        SaveServiceHelper.save(dynamicObjects);
        return BizResults.success("status change to " + status);
    }

    /**
     * Returns "1" when email is on, the position status is A and the stored flag is "0"; returns
     * "0" when email is off or the status is E or D while the stored flag is "1"; otherwise
     * returns "". Example: hasEmail true, status A, stored "1" gives "", which statusChange
     * reports as no change. The publish runs here, before statusChange saves the records.
     */
    private static String changeStatus(String positionStatus,boolean hasEmail,DynamicObject[] dynamicObjects,String statusDB){
        String status = "";
        if (hasEmail && HRStringUtils.equals("A", positionStatus)
                && HRStringUtils.equals(statusDB, "0")) {
            status = "1";
            logger.info("PositionResumeRuleHelper.statusChange.positionId:{}", dynamicObjects[0].getString("positionid"));
            PublishMsgUtil.positionRulePublishMsg(dynamicObjects, 2);
        }
        if ((!hasEmail || HRStringUtils.equals("E", positionStatus)
                || HRStringUtils.equals("D", positionStatus))
                && HRStringUtils.equals(statusDB, "1")) {
            status = "0";
        }
        return status;
    }

    /**
     * 新增职位之后添加两条默认简历流转规则
     * @param posResumeRuleParams 职位参数,其中hasEmail控制初始状态 true开启 false停止
     */
    public static BizResult addWhenPositionCreate(List<PosResumeRuleParamBO> posResumeRuleParams){
        logger.info("PositionResumeRuleHelper.addWhenPositionCreate.params:{}", JSON.toJSONString(posResumeRuleParams));
        // Each parameter yields two rule records, hence size*2; publishObjs gets one array per
        // position whose rules start enabled.
        List<DynamicObject> dynamicObjects = Lists.newArrayListWithExpectedSize(posResumeRuleParams.size() * 2);
        List<DynamicObject[]> publishObjs = Lists.newArrayListWithExpectedSize(posResumeRuleParams.size());
        for(PosResumeRuleParamBO posResumeRuleParam : posResumeRuleParams){
            //职位ID
            Long positionId = posResumeRuleParam.getPositionId();
            //职位编码
            String positionCode = posResumeRuleParam.getPositionCode();
            //职位名称
            String positionName = posResumeRuleParam.getPositionName();
            //职位城市
            Optional<String> positionCity = posResumeRuleParam.getPositionCity();
            // The first invalid parameter fails the whole call, and since saving happens only
            // after the loop, no rules of earlier parameters are written either.
            if (Objects.isNull(positionId)) {
                return BizResults.failed("positionId is null");
            }
            if (HRStringUtils.isEmpty(positionCode)) {
                return BizResults.failed("positionCode is empty");
            }
            if (HRStringUtils.isEmpty(positionName)) {
                return BizResults.failed("positionName is empty");
            }
            List<DynamicObject> dynamicObjs = Lists.newArrayListWithExpectedSize(2);
            List<Long> ids = Lists.newArrayListWithExpectedSize(2);
            String status = "0";
            // A null hasEmail is treated as false, so the pair starts disabled.
            if (Objects.nonNull(posResumeRuleParam.getHasEmail()) && posResumeRuleParam.getHasEmail()) {
                status = "1";
            }
            //简历分配编码
            DynamicObject codeDynamic = BusinessDataServiceHelper.newDynamicObject("tspr_positionrule");
            long codeId = ID.genLongId();
            codeDynamic.set("id", codeId);
            codeDynamic.set("status", "A");
            // masterid is set equal to id for each new record.
            codeDynamic.set("masterid", codeId);
            codeDynamic.set("positionid", positionId);
            codeDynamic.set("distrimode", RsmAssignTypeEnum.NUMBER.getCode());
            codeDynamic.set("keyword", positionCode);
            codeDynamic.set("enable", status);
            // The code-based rule is flagged preset '1', while the theme rule below gets '0'.
            codeDynamic.set("issyspreset", '1');
            dynamicObjects.add(codeDynamic);
            ids.add(codeId);
            dynamicObjs.add(codeDynamic);
            //简历分配主题
            StringBuilder keyword = new StringBuilder(positionName);
            if (positionCity.isPresent()) {
                String city = positionCity.get();
                String[] citys = city.split("、");
                Set citySet = Sets.newHashSetWithExpectedSize(city.length());
                for (String cityItem : citys) {
                    if (!citySet.contains(cityItem)) {
                        citySet.add(cityItem);
                        keyword.append("、").append(cityItem);
                    }
                }
            }
            DynamicObject themeDynamic = BusinessDataServiceHelper.newDynamicObject("tspr_positionrule");
            long themeId = ID.genLongId();
            themeDynamic.set("id", themeId);
            themeDynamic.set("status", "A");
            themeDynamic.set("masterid", themeId);
            themeDynamic.set("positionid", positionId);
            themeDynamic.set("distrimode", RsmAssignTypeEnum.EMAIL.getCode());
            themeDynamic.set("keyword", keyword.toString());
            themeDynamic.set("enable", status);
            themeDynamic.set("issyspreset", '0');
            dynamicObjects.add(themeDynamic);
            ids.add(themeId);
            dynamicObjs.add(themeDynamic);
            // Only enabled pairs are queued for publishing.
            if (HRStringUtils.equals(status, "1")) {
                logger.info("PositionResumeRuleHelper.addWhenPositionCreate.ids:{}", JSON.toJSONString(ids));
                publishObjs.add(dynamicObjs.toArray(new DynamicObject[0]));
            }
        }
        // All records are saved in one call before any message is published.
        SaveServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
        for (DynamicObject[] publishObj : publishObjs) {
            PublishMsgUtil.positionRulePublishMsg(publishObj, 2);
        }
        return BizResults.success();
    }


    /**
     * 职位已存在的情况下添加一条简历流转规则
     */
    public static BizResult addOneAfterPositionExist(Long positionId, RsmAssignTypeEnum distriMode, String keyword) {
        // distriMode is null-guarded here because logging runs before the null checks.
        logger.info("PositionResumeRuleHelper.addOneAfterPositionExist.positionId:{},distriMode:{},keyword:{}",
                positionId, distriMode == null ? null : distriMode.getCode(), keyword);
        if (Objects.isNull(positionId)) {
            return BizResults.failed("positionId is null");
        }
        if (Objects.isNull(distriMode)) {
            return BizResults.failed("distriMode is null");
        }
        if (HRStringUtils.isEmpty(keyword)) {
            return BizResults.failed("keyword is empty");
        }
        QFilter positionFilter = new QFilter("positionid", "=", positionId);
        DynamicObject[] dynamicObjects = positionRuleService.query(selects, new QFilter[]{positionFilter});
        // A position with no rules yet is refused, and the new rule's enable flag is read from
        // these records below.
        if (dynamicObjects.length == 0) {
            return BizResults.failed("no rules");
        }
        // Only existing rules of the same distribution mode are compared; the first conflict stops
        // the add and its result, with code and clashing keyword, is returned as is.
        for (DynamicObject dynamicObject : dynamicObjects) {
            if (HRStringUtils.equals(distriMode.getCode(), dynamicObject.getString("distrimode"))) {
                BizResult bizResult = checkKeywordInclude(keyword, dynamicObject.getString("keyword"));
                if (!bizResult.getSuccess()) {
                    return bizResult;
                }
            }
        }
        DynamicObject dynamic = BusinessDataServiceHelper.newDynamicObject("tspr_positionrule");
        long id = ORM.create().genLongId("tspr_positionrule");
        dynamic.set("id", id);
        dynamic.set("status", "A");
        dynamic.set("masterid", id);
        dynamic.set("positionid", positionId);
        dynamic.set("distrimode", distriMode.getCode());
        dynamic.set("keyword", keyword);
        // The new rule copies the first existing rule's enable flag, so it joins the position's
        // current state and is published only when that flag is "1".
        String statusDB = dynamicObjects[0].getString("enable");
        dynamic.set("enable", statusDB);
        dynamic.set("issyspreset", '0');
        SaveServiceHelper.save(new DynamicObject[]{dynamic});
        if (HRStringUtils.equals(statusDB, "1")) {
            logger.info("PositionResumeRuleHelper.addOneAfterPositionExist.id:{}", dynamic.getString("id"));
            PublishMsgUtil.positionRulePublishMsg(new DynamicObject[]{dynamic}, 2);
        }
        return BizResults.success();
    }


    /**
     * 返回成功表示规则不重复
     */
    public static BizResult checkKeywordInclude(String newKeyword, String oldKeyword) {
        // An empty keyword on either side is a failure, so an existing same-mode rule with an
        // empty keyword blocks addOneAfterPositionExist.
        if (HRStringUtils.isEmpty(newKeyword)) {
            return BizResults.failed("newKeyword is empty");
        }
        if (HRStringUtils.isEmpty(oldKeyword)) {
            return BizResults.failed("oldKeyword is empty");
        }
        String[] newKeywords = newKeyword.split("、");
        String[] oldKeywords = oldKeyword.split("、");
        // The exact-string check runs first, so identical strings report -10 rather than -20.
        if (HRStringUtils.equals(newKeyword, oldKeyword)) {
            return BizResults.failed(KEYWORD_REPEAT_CODE, "keyword repeat");
        }
        // Order is ignored: new "B、A" against old "A、B、C" has every new keyword in the old list,
        // giving -20 with the old keyword as data.
        if (newKeywords.length <= oldKeywords.length) {
            boolean include = true;
            for (int i = 0; i < newKeywords.length; i++) {
                if (!isInclude(newKeywords[i], oldKeywords)) {
                    include = false;
                    break;
                }
            }
            if (include) {
                BizResult bizResult = BizResults.failed(KEYWORD_INCLUDE_CODE, "keyword include");
                bizResult.setData(oldKeyword);
                return bizResult;
            }
        }
        // Example: new "A、B、C" against old "A" covers the old rule entirely, giving -30.
        if (newKeywords.length > oldKeywords.length) {
            boolean included = true;
            for (int i = 0; i < oldKeywords.length; i++) {
                if (!isInclude(oldKeywords[i], newKeywords)) {
                    included = false;
                    break;
                }
            }
            if (included) {
                BizResult bizResult = BizResults.failed(KEYWORD_INCLUDED_CODE,  "keyword included");
                bizResult.setData(oldKeyword);
                return bizResult;
            }
        }
        // Success means neither list covers the other, e.g. new "A、D" against old "A、B".
        return BizResults.success();
    }

    /**
     * Linear scan for an exact match; an empty array returns false.
     */
    private static boolean isInclude(String keyword, String[] keywords) {
        boolean include = false;
        for (int i = 0; i < keywords.length; i++) {
            if (HRStringUtils.equals(keywords[i], keyword)) {
                include = true;
                break;
            }
        }
        return include;
    }

}
