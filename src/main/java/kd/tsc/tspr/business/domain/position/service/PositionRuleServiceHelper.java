/*
 * Matches resume delivery data against position assignment rules and hands matched resumes to a
 * remote resume service. Each entry point resolves candidate positions from the mailbox a resume
 * came from, loads the enabled rules for those positions, and calls rsmAssignRule for each
 * delivery. System-preset rules (issyspreset "1") are tried before manually added ones ("0"), and
 * manual rules are only used when preset rules yield no position. The two batch methods count
 * successful assignments and report the totals to the current user through sendMessage.
 */
package kd.tsc.tspr.business.domain.position.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

public class PositionRuleServiceHelper {

    private PositionRuleServiceHelper(){}
    /**
     * Shared singleton returned by getInstance; the constructor holds no state, so all instances
     * would behave the same.
     */
    private static PositionRuleServiceHelper positionRuleServiceHelper = new PositionRuleServiceHelper();

    public static PositionRuleServiceHelper getInstance(){
        return positionRuleServiceHelper;
    }

    /**
     * Static data-access helpers for the rule, resume and position entities, shared by every
     * caller of this class.
     */
    private static HRBaseServiceHelper ruleServiceHelper = new HRBaseServiceHelper("tspr_positionrule");
    private static HRBaseServiceHelper rsmServiceHelper = new HRBaseServiceHelper("tstpm_srrsm");
    private static HRBaseServiceHelper positionServiceHelper = new HRBaseServiceHelper("tspr_position");

    private static final Log logger = LogFactory.getLog(PositionRuleServiceHelper.class);

    public void deleteById(Long positionRuleId){
        // A null id is ignored rather than passed to the delete call.
        if (Objects.isNull(positionRuleId)){
            return;
        }
        ruleServiceHelper.deleteOne(positionRuleId);
    }

    public List<DynamicObject> selectPositionRuleByPositionId(Long positionId){
        QFilter qFilter = new QFilter("positionid", "=", positionId);
        return TsrbsHelper.selectByFilter(qFilter.toArray(),"tspr_positionrule");
    }

    /**
     * 根据简历投递信息匹配职位规则，返回匹配到的职位id
     * 先匹配系统预置规则，未匹配到再匹配手动添加的规则
     *
     * @Param bo: 简历
     * @Return 匹配到的职位id列表
     **/
    public List<Long> rsmAssignPositionAuto(AppResumeBo bo) {

        List<Long> emailIds = new ArrayList<>(1);
        // A single delivery has one mailbox source, so the position lookup is done for a
        // one-element list.
        Long emailSource = bo.getDelivery().getLong("emailsource");
        emailIds.add(emailSource);
        List<Long> positionIds = PositionManageServiceHelper.getPositionBoByMailId(emailIds);
        logger.info("rsmAssignPositionAuto:emailid-{},positionid-{}", emailIds, positionIds);
        //查询职位规则
        //系统预置：优先级为1
        DynamicObject[] rulePresetObjs = getRuleObjs(positionIds, "1");
        //手动添加:优先级为0
        DynamicObject[] ruleUnPresetObjs = getRuleObjs(positionIds, "0");

        DynamicObject delivery = bo.getDelivery();

        //conf1 系统预调用分配规则
        List<Long> ids = rsmAssignRule(delivery, rulePresetObjs);
        // Preset matches win outright; the manual rules are only consulted when the preset pass
        // returns an empty list.
        if (!ids.isEmpty()) {
            return ids;
        }
        // conf2 手动添加分配规则
        ids = rsmAssignRule(delivery, ruleUnPresetObjs);
        return ids;
    }

    /**
     * 根据规则，分配简历到职位，并发送执行结果消息
     *
     * @Param rsms: 待分配简历
     * @Return void
     **/
    public void rsmAssignPositionByRule(DynamicObject[] rsms) {
        // Deduplicates mailbox ids so that positions and rules are loaded once for the whole
        // batch, not once per resume.
        Set<Long> emailSet = new HashSet<>(rsms.length);
        for (DynamicObject rsmObj : rsms) {
            Long emailSource = rsmObj.getLong("delivery.emailsource.id");
            emailSet.add(emailSource);
        }
        List<Long> emailIds = new ArrayList<>(emailSet);
        List<Long> positionIds = PositionManageServiceHelper.getPositionBoByMailId(emailIds);
        logger.info("rsmAssignPositionByRule:emailid-{},positionid-{}", emailIds, positionIds);
        //查询职位规则
        DynamicObject[] rulePresetObjs = getRuleObjs(positionIds, "1");
        //手动添加
        DynamicObject[] ruleUnPresetObjs = getRuleObjs(positionIds, "0");

        int successCount = 0;
        int allCount = rsms.length;
        for (DynamicObject rsmObj : rsms) {
            //规则中查找
            DynamicObject deliveryObj = rsmObj.getDynamicObject("delivery");

            //conf1
            List<Long> ids = rsmAssignRule(deliveryObj, rulePresetObjs);
            if (ids.isEmpty()) {
                //conf2
                ids = rsmAssignRule(deliveryObj, ruleUnPresetObjs);
            }
            //为空，代表未匹配到分配规则或者系统预置规则，保持不变
            if (!ids.isEmpty()) {
                Long rsmId = rsmObj.getLong("id");
                // Each matched resume triggers its own remote call, so a batch of n matches makes
                // n calls.
                invokeRpcHandleUnAllocatedRsm(rsmId, ids);
                successCount++;
            }
        }
        String content;
        // Example: 10 resumes with 3 matched gives a message stating 10 processed and 3 assigned;
        // with 0 matched the alternative text carries no counts.
        if (successCount > 0) {
            content = ResManager.loadKDString("简历分配规则已执行结束，共执行待分配简历%s份,成功分配%s份简历。", "PositionRuleList_8", "tsc-tspr-business", allCount, successCount);
        } else {
            content = ResManager.loadKDString("简历分配规则已执行结束，系统内暂无待分配简历符合已有职位的简历分配规则，请等待新简历入库或修改/新建分配条件后再次执行。", "PositionRuleList_9", "tsc-tspr-business");
        }
        sendMessage(content);
        logger.info("简历分配规则执行结束，发送消息成功！");
    }

    /**
     * 根据规则，分配简历到指定的职位，并发送执行结果消息
     *
     * @Param ruleObjs: 职位分配规则
     * @Return void
     **/
    public void positionAssignRsmByRule(DynamicObject[] ruleObjs) {
        if (null == ruleObjs || ruleObjs.length <= 0) {
            logger.info("未查询到分配规则，执行失败！");
            return;
        }
        // The position is taken from the first rule, so every rule in the array is expected to
        // belong to that one position.
        Long positionId = ruleObjs[0].getLong("positionid");
        QFilter qFilter = new QFilter("id", "=", positionId);
        DynamicObject positionObj = positionServiceHelper.loadDynamicObject(new QFilter[]{qFilter});
        String positionName = positionObj.getString("name");
        // Only resumes from that position's mailboxes whose delivery is still unassigned are
        // candidates.
        DynamicObject[] rsmObjs = getRsmObjsByPositionId(positionId);
        logger.info("根据职位查询对应邮箱抓取的待分配简历,positionId:{},rsmObjs:{}", positionId, rsmObjs);
        int successCount = 0;
        int allCount = rsmObjs.length;
        for (DynamicObject rsmObj : rsmObjs) {
            //规则中查找
            DynamicObject deliveryObj = rsmObj.getDynamicObject("delivery");
            //查询对应职位规则
            List<Long> ids = rsmAssignRule(deliveryObj, ruleObjs);
            //职位规则为不为空，则分配对应职位id
            if (!ids.isEmpty()) {
                Long rsmId = rsmObj.getLong("id");
                invokeRpcHandleUnAllocatedRsm(rsmId, ids);
                successCount++;
            }
        }
        String content;
        if (successCount > 0) {
            content = ResManager.loadKDString("%s的简历分配规则已执行结束，共执行待分配简历%s份,成功分配%s份简历。", "PositionRuleList_10", "tsc-tspr-business", positionName, allCount, successCount);
        } else {
            content = ResManager.loadKDString("%s的简历分配规则已执行结束，系统内暂无符合该职位简历分配规则的简历，请等待新简历入库或修改/新建分配条件后再次执行。", "PositionRuleList_11",
                    "tsc-tspr-business", positionName, allCount, successCount);
        }
        sendMessage(content);
        logger.info("简历分配规则执行结束，发送消息成功！");
    }

    /**
     * 按分配规则匹配简历投递信息
     *
     * @Param deliveryObj 简历投递信息
     * @Param ruleObjs 分配规则
     * @Return 匹配到的职位id列表
     **/

    public List<Long> rsmAssignRule(DynamicObject deliveryObj, DynamicObject[] ruleObjs) {
        // Returns matched position ids in rule order. Mode "A" compares against the delivery's
        // linked position text, "B" against the email title and "C" against the attachment name,
        // each through assignKeywords.
        logger.info("ruleObjs:{}", ruleObjs.length);
        List<Long> ids = new ArrayList<>(ruleObjs.length);
        //简历标题
        String emailTitle = deliveryObj.getString("emailtitle");
        //简历附件名称
        String attachName = deliveryObj.getString("attachname");
        //关联职位
        String postPosition = deliveryObj.getString("postposition");
        // Holds the position id of the most recent B/C match so that following rules for the same
        // position are skipped; it only compares against that last match, not against every id
        // already added.
        Long tmpId = 0L;
        for (DynamicObject ruleObj : ruleObjs) {
            String distriMode = ruleObj.getString("distrimode");
            String keywordStr = ruleObj.getString("keyword");
            Long positionId = ruleObj.getLong("positionid");
            //与上一个已匹配的职位相同，不用再匹配
            if (tmpId.longValue() == positionId.longValue()) {
                logger.info("continue:positionId:{}", positionId);
                continue;
            }

            //分配模式为：职位关键字，只用匹配一次。
            if ("A".equals(distriMode) && assignKeywords(postPosition, keywordStr)) {
                ids.add(positionId);
                return ids;
            }

            //按照简历标题匹配
            if ("B".equals(distriMode) && assignKeywords(emailTitle, keywordStr)) {
                tmpId = positionId;
                ids.add(positionId);
                //附件名称
            } else if ("C".equals(distriMode) && assignKeywords(attachName, keywordStr)) {
                tmpId = positionId;
                ids.add(positionId);
            }

        }
        return ids;
    }

    /**
     * Returns only enabled rules whose preset flag equals issyspreset and whose position is in
     * positionIds.
     */
    public DynamicObject[] getRuleObjs(List<Long> positionIds, String issyspreset) {
        QFilter enable = new QFilter("enable", "=", "1");
        QFilter presetFilter = new QFilter("issyspreset", "=", issyspreset);
        QFilter[] filters = {enable, presetFilter, new QFilter("positionid", "in", positionIds)};
        return ruleServiceHelper.loadDynamicObjectArray(filters);
    }

    //根据职位查找其对应的简历信息
    public DynamicObject[] getRsmObjsByPositionId(Long positionId) {
        List<Long> positionIds = new ArrayList<>(1);
        positionIds.add(positionId);
        Map<Long, List<Long>> emailMaps = PositionManageServiceHelper.getMailInfoIdByPositionBo(positionIds);
        // A null mailbox map means no resumes can be found, so an empty array is returned instead
        // of querying.
        if (emailMaps == null) {
            return new DynamicObject[0];
        }
        // Resumes are selected by mailbox source id, using the mailboxes mapped to this one
        // position.
        List<Long> emailIds = emailMaps.get(positionId);
        QFilter emailId = new QFilter("delivery.emailsource.id", "in", emailIds);
        //职位未分配==0
        QFilter assignStatus = new QFilter("delivery.assignstatus", "=", "0");
        QFilter[] filters = {emailId, assignStatus};
        return rsmServiceHelper.loadDynamicObjectArray(filters);
    }


    /**
     * @param str        简历标题或邮件主题
     * @param keywordStr 分配规则关键词
     * @Return java.lang.Boolean
     **/
    public Boolean assignKeywords(String str, String keywordStr) {
        // A null or empty subject or keyword string never matches.
        if (StringUtils.isEmpty(keywordStr) || StringUtils.isEmpty(str)) return Boolean.FALSE;
        // Keywords are separated by the ideographic enumeration comma, and every non-empty keyword
        // must appear in str. Example: "Java、Senior" matches "Senior Java Engineer" but not "Java
        // Intern".
        String[] keywords = keywordStr.split("、");
        //全匹配
        logger.info("邮箱主题:{},关键词:{}", str, keywords);
        for (String keyword : keywords) {
            // Empty segments from doubled or trailing separators are skipped, so a keyword string
            // made only of separators matches any non-empty str.
            if (StringUtils.isNotEmpty(keyword)) {
                //有一个不匹配就直接返回
                if (str.contains(keyword)) {
                    continue;
                } else {
                    return Boolean.FALSE;
                }
            }
        }
        return Boolean.TRUE;
    }


    /**
     * Only the simplified Chinese title and content are filled; the English and traditional
     * Chinese values are left empty.
     */
    public void sendMessage(String contentCn) {
        MessageInfo message = new MessageInfo();
        ILocaleString title = new LocaleString();
        title.setLocaleValue_en("");
        title.setLocaleValue_zh_CN("简历分配规则执行结果");
        title.setLocaleValue_zh_TW("");
        ILocaleString content = new LocaleString();
        content.setLocaleValue_en("");
        content.setLocaleValue_zh_CN(contentCn);
        content.setLocaleValue_zh_TW("");
        ArrayList<Long> receivers = new ArrayList<>();
        // The current request user is both the sole receiver and the sender; the user id string
        // must parse as a long.
        receivers.add(Long.parseLong(RequestContext.get().getUserId()));
        ILocaleString tag = new LocaleString();
        tag.setLocaleValue("重要");
        message.setMessageTitle(title);
        message.setMessageContent(content);
        message.setMessageTag(tag);
        message.setUserIds(receivers);
        message.setSenderId(Long.parseLong(RequestContext.get().getUserId()));
        message.setSenderName("人才供应云");
        message.setType("notice");
        message.setEntityNumber("tspr_positionrule");
        message.setNotifyType("sysnotice");
        // Sent as a targeted system notice, not a broadcast, tied to the position rule entity.
        message.setToAll(false);
        Map<String,Object> param = new HashMap<>();
        Map<String,Object> systemNotice = new HashMap<>();
        // The systemNotice map with showType 2 is passed through unchanged in the message params.
        systemNotice.put("showType",2);
        param.put("systemNotice",systemNotice);
        message.setParams(param);
        MessageCenterServiceHelper.sendMessage(message);
    }


    /**
     * Delegates assignment of one resume to the given positions to the handleUnAllocatedRsm
     * operation of the tstpm rsmServiceApi, passing the resume id and the matched position list as
     * arguments.
     */
    private void invokeRpcHandleUnAllocatedRsm(Long rsmId, List<Long> positionIds) {
        // 远程调用处理未分配简历
        DispatchServiceHelper.invokeBizService("tsc", "tstpm", "rsmServiceApi", "handleUnAllocatedRsm", new Object[]{rsmId,positionIds});
    }
}
