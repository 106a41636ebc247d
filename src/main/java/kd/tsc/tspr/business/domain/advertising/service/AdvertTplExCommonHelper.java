/*
 * Creates, approves and updates recruitment adverts. fastRelease expands a quick-release template
 * into one advert per channel row, gives each an id and a code-rule number, and records the
 * channel history. It then either saves and publishes the adverts directly or builds an advert
 * application bill and submits it to the approval workflow. After approval, updateAdvertByApproval
 * copies the bill's snapshot entries back onto the stored adverts through advertCopySrcToDest.
 * activeOldAdvertBill reactivates an existing advert. Every method shares the static
 * advertBizService singleton for status, position counts and result messages.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.common.constants.advertising.AdvertFieldConstants;
import kd.tsc.tspr.common.enums.ChannelFieldEnum;
import kd.tsc.tspr.common.util.CommonUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

public class AdvertTplExCommonHelper {
    private static final Log logger = LogFactory.getLog(AdvertTplExCommonHelper.class);
    /**
     * Shared singleton that every method uses to set publish status, update position advert counts
     * and build the returned publish message.
     */
    private static AdvertBizService advertBizService = AdvertBizService.getInstance();

    /**
     * 快速发布使用
     *
     * @param dataEntity 快速发布扩展模板
     * @return 发布返回信息
     */
    public static Pair<String, List<String>> fastRelease(DynamicObject dataEntity) {
        //1.设置广告全称
        advertBizService.setAdvFullName(dataEntity);
        //2.渠道平台集合
        DynamicObjectCollection channelDetails = dataEntity.getDynamicObjectCollection("entryentity");

        // Index num pairs the num-th entryentity row with the num-th selectpubchannel entry, so
        // selectpubchannel must hold at least channelNum entries in matching order. For example, 3
        // rows give 3 ids, 3 adverts and 3 channel ids.
        int channelNum = channelDetails.size();
        //3.1.暂存-广告集合
        List<DynamicObject> adverts = Lists.newArrayListWithCapacity(channelNum);
        //3.2.生成长整型id
        long[] ids = ID.genLongIds(channelNum);

        DynamicObjectCollection advertCollection = dataEntity.getDynamicObjectCollection("selectpubchannel");
        //3.3.渠道平台id集合
        List<Long> channelIdList = Lists.newArrayListWithExpectedSize(channelNum);
        for (int num = 0; num < channelNum; num++) {
            //3.4.设置广告详细数据
            DynamicObject emptyAdvert = getAdvert(dataEntity, channelDetails.get(num), ids[num], advertCollection.get(num));
            adverts.add(emptyAdvert);
            // channelIdList stays in the same order as adverts. It feeds both the approval-config
            // lookup and the history record below.
            channelIdList.add(emptyAdvert.getDynamicObject("channel").getLong("id"));
        }
        //3.5.生成编码
        List<String> numberArr = CodeRuleServiceHelper.getNumbers("tssrm_advertpublish", adverts);
        // Assignment by index assumes getNumbers returns one number per advert, in the same order
        // as the list it was given.
        IntStream.range(0, adverts.size()).forEach(num -> adverts.get(num).set("number", numberArr.get(num)));

        //4.获取需要审批与渠道未配置审批流的广告集合
        Pair<List<DynamicObject>, List<DynamicObject>> approvalResult = getNeedApprovalAdverts(channelNum, adverts, channelIdList);

        //5.保存渠道广告历史记录
        DynamicObject posCategory = dataEntity.getDynamicObject("poscategory");
        // History is written for every channel before any workflow decision, so adverts that are
        // later rejected for a missing workflow are still recorded.
        AdvHisChannelHelper.putHisChannel(posCategory.getString("number"), channelIdList);

        //6.触发广告审批或直接发布
        return touchOffWorkFlowOrNot(adverts, approvalResult.getLeft(), approvalResult.getRight());
    }

    /**
     * 快速发布-广告需要审批的，渠道没有配置审批流，需要拒绝保存
     *
     * @param notHasWorkFlowList 没有配置审批流的广告集合
     * @return 操作信息
     */
    private static List<IOperateInfo> getAuditAdvErrors(List<DynamicObject> notHasWorkFlowList) {
        // Returns an empty list for null or empty input, so callers can always pass the result on.
        List<IOperateInfo> errorInfoList = Lists.newArrayListWithExpectedSize(10);
        if (CollectionUtils.isEmpty(notHasWorkFlowList)) {
            return errorInfoList;
        }
        for (DynamicObject advert : notHasWorkFlowList) {
            OperateErrorInfo errorInfo = new OperateErrorInfo();
            String channelName = advert.getDynamicObject("channel").getString("name");
            errorInfo.setPkValue(advert.getLong("id"));
            // Builds a message of the form number:"channel name" followed by the constant text,
            // keyed by the advert id so the result can point at the rejected advert.
            errorInfo.setMessage(advert.get("number") + ":\"" + channelName + "\"" + AdvertFieldConstants.notHasWorkFlow());
            errorInfoList.add(errorInfo);
        }
        return errorInfoList;
    }

    /**
     * 快速发布-触发广告审批或直接发布
     *
     * @param adverts            原始的所有广告
     * @param needApprovalAdverts 需要走审批的广告
     * @param notConfChannels    渠道没有配置审批流，需要拒绝保存的广告
     * @return 发布返回信息
     */
    private static Pair<String, List<String>> touchOffWorkFlowOrNot(List<DynamicObject> adverts, List<DynamicObject> needApprovalAdverts, List<DynamicObject> notConfChannels) {
        // An advert ends up in exactly one of directPubList or waitPubList, depending on what
        // pubOrWaitByStart returns.
        List<DynamicObject> directPubList = Lists.newArrayListWithExpectedSize(10);
        List<DynamicObject> waitPubList = Lists.newArrayListWithExpectedSize(10);
        List<DynamicObject> auditAdverts = Lists.newArrayListWithExpectedSize(10);
        auditAdverts.addAll(needApprovalAdverts);
        auditAdverts.addAll(notConfChannels);
        //1.不需要进行审批的广告集合(原始的广告集合-需要进行审批的广告集合)
        List<DynamicObject> noAuditAdverts = adverts.stream().filter(advert -> !auditAdverts.stream().map(auditAdvert -> auditAdvert.getDynamicObject("channel").getLong("id")).collect(Collectors.toList()).contains(advert.getDynamicObject("channel").getLong("id"))).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(noAuditAdverts)) {
            for (DynamicObject advert : noAuditAdverts) {
                //2.设置直接发布或者待发布状态
                boolean isDirectPub = advertBizService.pubOrWaitByStart(advert);
                // 3.区分出直接发布的广告
                if (isDirectPub) {
                    // pubOrWaitByStart has already set the advert's status; its boolean result
                    // only decides which list the advert is reported in.
                    directPubList.add(advert);
                } else {
                    // 4.区分出待发布的广告
                    waitPubList.add(advert);
                }
            }
            // 5.保存原始广告
            AdvertDetailExDataHelper.getInstance().saveAdverts(noAuditAdverts);
            //6.更新职位的发布渠道
            advertBizService.updateOnePosAdvCount(noAuditAdverts);
        }

        // 7.触发广告审批流
        if (!CollectionUtils.isEmpty(needApprovalAdverts)) {
            // 8.生成广告申请单暂存数据
            DynamicObject advbillTpl = generateAdvbillTpl(needApprovalAdverts);
            // 9.设置原始广告状态为待审批
            setAdverts(adverts, needApprovalAdverts, advbillTpl);
            // 10.保存广告
            AdvertDetailExDataHelper.getInstance().saveAdverts(needApprovalAdverts);
            // A failed submit throws KDBizException at this point, after the adverts above have
            // already been saved.
            touchOffWorkFlow(advbillTpl);
        }
        // 11.渠道没有配置审批流的广告集合, 生成操作结果信息
        List<IOperateInfo> notConfErrors = getAuditAdvErrors(notConfChannels);
        // 12.生成发布返回信息
        return advertBizService.getPublishMsg(needApprovalAdverts, directPubList, waitPubList, notConfErrors, Collections.emptyList(), false);
    }


    /**
     * 快速发布-获取需要审批的广告集合
     *
     * @param channelNum    渠道个数
     * @param adverts       广告详情集合
     * @param channelIdList 渠道id集合
     * @return Left: 需要审批的广告集合； Right：渠道没有配置审批流，需要拒绝保存的广告
     */
    private static Pair<List<DynamicObject>, List<DynamicObject>> getNeedApprovalAdverts(int channelNum, List<DynamicObject> adverts, List<Long> channelIdList) {
        // Filled only when the config lookup reports true. An empty list means no advert is
        // treated as needing approval.
        List<Long> channelNeedApprovals = Lists.newArrayListWithExpectedSize(channelNum);
        // 获取配置了审批流的渠道
        Pair<Boolean, List<Long>> confByChannel = AdvertConfigHelper.getConfByChannel(channelIdList);
        // A null or empty right side becomes an empty list, so contains below never sees null.
        if (confByChannel.getLeft()) {
            channelNeedApprovals.addAll(CollectionUtils.isEmpty(confByChannel.getRight()) ? Collections.emptyList() : confByChannel.getRight());
        }

        // 如果是空：所有渠道都没有配置审批流
        List<DynamicObject> needApprovalAdverts = Lists.newArrayListWithCapacity(channelNum);
        List<DynamicObject> errorAdvertList = Lists.newArrayListWithCapacity(channelNum);
        // A single global flag: either every approval-required advert can go to workflow, or every
        // one of them is rejected.
        boolean advertWorkFlow = AdvertConfigHelper.isHasAdvertWorkFlow();

        // Adverts whose channel is not in channelNeedApprovals are placed in neither list. For
        // example, channels [1,2,3] with config (true,[2]) give left [advert2] and right [] when
        // the workflow exists, and left [] and right [advert2] when it does not.
        adverts.forEach(advert -> {
            //渠道id
            long advertChannelId = advert.getDynamicObject("channel").getLong("id");

            //1.渠道配置了审批
            if (!channelNeedApprovals.isEmpty() && channelNeedApprovals.contains(advertChannelId)) {
                // 2.有审批流--走审批
                if (advertWorkFlow) {
                    needApprovalAdverts.add(advert);
                } else {
                    // 3.没有审批流--拒绝保存，需要配置审批
                    errorAdvertList.add(advert);
                }
            }
        });
        return Pair.of(needApprovalAdverts, errorAdvertList);
    }

    /**
     * 设置准备发布的广告状态
     *
     * @param adverts            广告详情--原始
     * @param needApprovalAdverts 待审批的广告集合
     * @param advbillTpl         广告申请单暂存数据
     */
    private static void setAdverts(List<DynamicObject> adverts, List<DynamicObject> needApprovalAdverts, DynamicObject advbillTpl) {
        adverts.forEach(advert -> {
            // contains relies on needApprovalAdverts holding the same instances as adverts, which
            // fastRelease guarantees.
            if (needApprovalAdverts.contains(advert)) {
                advert.set("approvalid", advbillTpl.getLong("id"));
                // "B" marks the advert as pending approval, where getAdvert set "A". Entries
                // outside the approval list instead get their approval fields cleared and status
                // "S", in memory only.
                advert.set("approvestatus", "B");
                advert.set("advbillno", advbillTpl.getString("billno"));
            } else {
                advert.set("approvalid", 0L);
                advert.set("approvestatus", "");
                advert.set("advbillno", "");
                advert.set("status", "S");
            }
        });
    }

    /**
     * 快速发布使用：获取广告详细数据，生成空的广告
     *
     * @param dataEntity      广告扩展模板数据
     * @param channelObject   扩展广告的子单数据
     * @param id              -id
     * @param channelSingle   渠道
     * @return 广告详情数据
     */
    private static DynamicObject getAdvert(DynamicObject dataEntity, DynamicObject channelObject, long id, DynamicObject channelSingle) {
        //1.新增广告详情数据
        DynamicObject emptyAdvert = AdvertDetailExDataHelper.getInstance().generateEmptyAdvert();
        //2.copy指定属性值
        HRDynamicObjectUtils.copy(dataEntity, emptyAdvert);
        //3.设置id
        emptyAdvert.set("id", id);
        //4.设置渠道信息
        long channelId = channelObject.getLong("channelet");
        // Channel-specific field names come from the row's channelet id. A null or empty array
        // means no channel fields are copied.
        String[] fieldsByChannel = ChannelFieldEnum.getFieldsByChannel(channelId);
        if (ArrayUtils.isNotEmpty(fieldsByChannel)) {
            Arrays.stream(fieldsByChannel).forEach(fieldName -> {
                // Entry-row columns carry an "et" suffix, so a field named x is read from column
                // xet.
                String entryEntityFieldName = fieldName + "et";
                emptyAdvert.set(fieldName, channelObject.get(entryEntityFieldName));
            });
        }
        //5.设置资源平台
        emptyAdvert.set("channel", channelSingle.getDynamicObject("fbasedataid"));
        //6.设置广告状态
        emptyAdvert.set("status", "A");
        //7.广告审核状态
        emptyAdvert.set("approvestatus", "A");
        //8.记录初始广告平台id
        emptyAdvert.set("advertisementrd", channelSingle.getDynamicObject("fbasedataid").getString("advertisement"));
        // The returned advert is still unsaved and has no number yet; fastRelease assigns the
        // number afterwards.
        return emptyAdvert;
    }

    /**
     * 发布岗位时，如果岗位已有老的广告，切换审批状态
     *
     * @param dataEntity           广告详情扩展数据
     * @param advertBillList      需要保存的广告申请暂存单集合
     * @param needAuditByChannel  渠道是否需要发布审批
     */
    public static void activeOldAdvertBill(DynamicObject dataEntity, List<DynamicObject> advertBillList, Boolean needAuditByChannel) {
        //1.当前广告状态
        String status = dataEntity.getString("status");
        // needAuditByChannel is unboxed here and below, so passing null throws
        // NullPointerException.
        boolean isNotAuditDisable = "D".equals(status) && !needAuditByChannel;
        // A disabled advert on an approval channel becomes pending approval. The new bill is only
        // appended to advertBillList, so the caller must save or submit it.
        if ("D".equals(status) && needAuditByChannel) {//(1)所属渠道配置了审批，停用的广告需要走审批
            dataEntity.set("approvestatus","B");
            //设置广告正常使用
            dataEntity.set("enable",1);
            dataEntity.set("status","D");
            //设置广告申请单暂存信息
            DynamicObject advBillTpl = generateAdvbillTpl(Collections.singletonList(dataEntity));
            // generateAdvbillTpl returns null only for an empty list, which a singleton list never
            // is.
            if (advBillTpl!=null){
                advertBillList.add(advBillTpl);
                dataEntity.set("advbillno", advBillTpl.getString("billno"));
                dataEntity.set("approvalid", advBillTpl.getLong("id"));
                //填充广告申请-entryentity-广告id
                dataEntity.set("vid", advBillTpl.getDynamicObjectCollection("entryentity").get(0).getLong("id"));
            }
        }else if ("E".equals(status) || isNotAuditDisable) { //(2)如果是停用状态则设置成待发布
                // Status "E", or "D" without channel approval, becomes "S" and is then
                // re-evaluated against the current date. Any other status leaves the advert
                // unchanged.
                dataEntity.set("status", "S");
            if (!needAuditByChannel) {
                // "Z" is set only when the channel needs no approval; otherwise the existing
                // approval status is kept.
                dataEntity.set("approvestatus", "Z");
            }
            advertBizService.advPubStatusByRangeDate(dataEntity,new Date());
        }
    }


    /**
     * 触发审批单工作流
     *
     * @param advbillTpl 广告申请单
     */
    public static void touchOffWorkFlow(DynamicObject advbillTpl) {
//---------------------------------------自动触发审核工作流-----------------------------------------------------------------------
        //1.设置操作参数
        OperateOption options = OperateOption.create();
        // The four options are passed as the strings "true" or "false" under the names given.
        options.setVariableValue("ishasright", String.valueOf(true));
        options.setVariableValue("isStrict", String.valueOf(false));
        options.setVariableValue("ignoreValidation", String.valueOf(true));
        options.setVariableValue("ignorewarn", String.valueOf(true));
        //2.提交广告申请单，触发审批流
        OperationResult submitResult = OperationServiceHelper.executeOperate("submit", "tssrm_advertbill", new DynamicObject[]{advbillTpl}, options);
        // A null result is treated as success. A failed result is logged and rethrown with its
        // message.
        if (submitResult != null && !submitResult.isSuccess()) {
            logger.error("submit tssrm_advertbill failed: " + submitResult.getMessage());
            throw new KDBizException(submitResult.getMessage());
        }
//---------------------------------------自动触发审核工作流-----------------------------------------------------------------------
    }

    /**
     * 批量触发审批单工作流
     *
     * @param advbillTplList 广告申请单集合
     */
    public static void touchOffWorkFlows(List<DynamicObject> advbillTplList) {
//---------------------------------------自动触发审核工作流-----------------------------------------------------------------------
        //1.设置操作参数
        OperateOption options = OperateOption.create();
        // Same options as touchOffWorkFlow, but all bills are submitted in one executeOperate
        // call.
        options.setVariableValue("ishasright", String.valueOf(true));
        options.setVariableValue("isStrict", String.valueOf(false));
        options.setVariableValue("ignoreValidation", String.valueOf(true));
        options.setVariableValue("ignorewarn", String.valueOf(true));
        //2.提交广告申请单，触发审批流
        OperationServiceHelper.executeOperate("submit", "tssrm_advertbill", advbillTplList.toArray(new DynamicObject[advbillTplList.size()]), options);
//---------------------------------------自动触发审核工作流-----------------------------------------------------------------------
    }

    /**
     * 生成广告申请单暂存数据
     *
     * @param adverts 广告申请信息
     * @return 广告申请单暂存数据
     */
    private static DynamicObject generateAdvbillTpl(List<DynamicObject> adverts) {
        // A null or empty list yields null rather than a bill. touchOffWorkFlowOrNot calls this
        // only with a non-empty list.
        if (CollectionUtils.isEmpty(adverts)) {
            logger.error("advert is empty ,return empty data ,flow is over");
            return null;
        }
        //1.广告详情
        DynamicObject firstAdvert = adverts.get(0);
        //2.申请单暂存数据
        DynamicObject advertBill = AdvBillTplDataHelper.getInstance().generateEmptyAdvertBill();
        //3.设置id
        advertBill.set("id", ID.genLongId());
        //4.生成编码
        String number = CodeRuleServiceHelper.getNumber("tssrm_advertbill", advertBill, null);
        advertBill.set("billno", number);
        //5.状态.
        advertBill.set("billstatus", "A");
        advertBill.set("auditstatus", "B");
        //6.设置名称
        String billName = String.format(Locale.ROOT, ResManager.loadKDString("%s广告申请单", "AdvertTplExCommonHelper_0", "tsc-tspr-business"), firstAdvert.getString("name"));
        advertBill.set("name", billName);
        //7.设置行政组织

        DynamicObjectCollection billAdminOrgs = advertBill.getDynamicObjectCollection("adminorgs");
        DynamicObjectCollection adminOrgs = firstAdvert.getDynamicObject("position").getDynamicObjectCollection("adminorgs");
        // The bill's admin orgs are rebuilt from the first advert's position. Each new row is of
        // the bill's own entry type and references the same base data.
        billAdminOrgs.clear();
        for (DynamicObject adminOrg : adminOrgs) {
            DynamicObject newAdminOrg = new DynamicObject(billAdminOrgs.getDynamicObjectType());
            newAdminOrg.set("fbasedataid", adminOrg.getDynamicObject("fbasedataid"));
            billAdminOrgs.add(newAdminOrg);
        }
        advertBill.set("adminorgs", billAdminOrgs);
        // The business org is taken from the first advert's position createorg. The whole bill
        // therefore assumes all adverts share one position.
        advertBill.set("advertbuorg", firstAdvert.getDynamicObject("position").getDynamicObject("createorg"));
        //7.设置岗位
        advertBill.set("position", firstAdvert.getDynamicObject("position"));
        //8.设置发布渠道
        String channelNames = adverts.stream().map(adv -> adv.getDynamicObject("channel").getString("name") + ",").collect(Collectors.joining());
        // Names are joined with a comma after each one, for example "A,B,", and then passed
        // through subStrBySize with size 190 before being stored in category.
        channelNames = CommonUtils.subStrBySize(channelNames, 190);
        advertBill.set("category", channelNames);
        //9.设置申请人
        advertBill.set("creator", TSCRequestContext.getUserId());
        //10.设置广告信息
        DynamicObjectCollection billEntity = advertBill.getDynamicObjectCollection("entryentity");
        int index = 0;
        // Adds one bill entry per advert, in list order. Each entry links back through advertid
        // and gets a seq starting at 0.
        for (DynamicObject advert : adverts) {
            //(1)新增子单
            DynamicObject billEntry = billEntity.addNew();
            //(2)copy指定字段
            HRDynamicObjectUtils.copy(advert, billEntry);
            //(3)设置名称
            billEntry.set("entityname", advert.getString("name"));
            //(4)设置广告id
            billEntry.set("advertid", advert.getLong("id"));
            //(5)设置排序
            billEntry.set("seq", index);
            index++;
        }
        return advertBill;
    }

    /**
     * 招聘广告-审批通过后，更新广告详情,集成发布切换发布状态后，审批通过也需要更新
     *
     * @param dynamicObjects 广告申请单集合
     * @param isDirectPub 是否直接发布
     * @return 更新后的广告详情集合
     */
    public static List<DynamicObject> updateAdvertByApproval(DynamicObject[] dynamicObjects, boolean isDirectPub) {
        //1.最终需要更新的广告详情集合
        List<DynamicObject> saveObjs = new LinkedList<>();
        /* 发布成功的广告集合，用于更新广告使用情况 */
        List<DynamicObject> directPubAdvList = Lists.newArrayListWithExpectedSize(10);

        // Each bill is processed independently. Adverts are looked up by the advert ids in its
        // entries.
        for (DynamicObject advertApproval : dynamicObjects) {
            //(1)广告申请单-广告信息
            DynamicObjectCollection approvalEntry = advertApproval.getDynamicObjectCollection("entryentity");
            //(2)广告对应的广告数据
            Map<Long, DynamicObject> approvalAdvertMap = approvalEntry.stream().collect(Collectors.toMap(approve -> approve.getLong("advertid_id"), approvalAdvert -> approvalAdvert));
            //(3)获取广告详情数据
            DynamicObject[] advertObjs = AdvertDetailExDataHelper.getInstance().getAdvertListByIds(approvalAdvertMap.keySet());
            for (DynamicObject advertObj : advertObjs) {
                long advertId = advertObj.getLong("id");
                DynamicObject advertSnap = approvalAdvertMap.get(advertId);
                //(4)非发布状态审批 ^ 发布状态审批  相同时无需更新广告
                if (advertSnap.getBoolean("isaudit")^isDirectPub) {
                    // The default overload is used, so channel fields are also copied from the
                    // snapshot.
                    advertCopySrcToDest(advertObj, advertSnap);
                    //(5)集成发布审批更新
                    if(isDirectPub){
                        //5.1 设置广告状态
                        advertBizService.pubOrWaitByStart(advertObj);
                        //5.2 剔除快照数据
                        approvalEntry.remove(advertSnap);
                        //5.3 收集已经发布的广告
                        directPubAdvList.add(advertObj);
                    }
                    saveObjs.add(advertObj);
                }
            }
        }
        //7.保存广告详情数据
        AdvertDetailExDataHelper.getInstance().saveAdvertDetail(saveObjs);
        //6.更新职位发布渠道
        if (CollectionUtils.isNotEmpty(directPubAdvList)) {
            // Position counts are updated only for adverts switched in direct-publish mode.
            advertBizService.updateOnePosAdvCount(directPubAdvList);
        }
        return saveObjs;
    }

    /**
     * 审批通过后，广告copy（SRC->DEST)
     *
     * @param dest 广告详情数据
     * @param src  广告快照数据
     */
    public static void advertCopySrcToDest(DynamicObject dest, DynamicObject src) {
        // Without channel data, the channel id and channel-specific values are read from src
        // itself.
        advertCopySrcToDest(dest, src, null, true);
    }

    /**
     * 审批通过后，广告copy（SRC->DEST)
     *
     * @param dest          广告详情数据
     * @param src           广告快照数据
     * @param channelData   渠道数据
     * @param isSetChannel  是否设置渠道相关字段
     */
    public static void advertCopySrcToDest(DynamicObject dest, DynamicObject src, DynamicObject channelData, boolean isSetChannel) {
        //1.设置广告全称
        dest.set("fullname", src.get("fullname"));
        // The type names decide which name column is used. Bill entries are named entryentity and
        // hold entityname, while adverts hold name, so the copy works in either direction.
        String srcObjName = src.getDynamicObjectType().getName();
        String destObjName = dest.getDynamicObjectType().getName();

        //2.设置广告名称
        Object srcName;
        if (HRStringUtils.equals(srcObjName, "entryentity")) {
            srcName = src.get("entityname");
        } else {
            srcName = src.get("name");
        }
        if (HRStringUtils.equals(destObjName, "entryentity")) {
            dest.set("entityname", srcName);
        } else {
            dest.set("name", srcName);
        }
        //3.设置是否末级编码岗位
        dest.set("isdisposcode", src.get("isdisposcode"));
        //4.设置招聘类别
        dest.set("reccategory", src.get("reccategory"));
        //5.设置招聘场景
        dest.set("recruscene", src.get("recruscene"));
        //6.设置岗位类别
        dest.set("poscategory", src.get("poscategory"));
        //7.设置工作地点
        DynamicObjectCollection destWkAddr = dest.getDynamicObjectCollection("workaddr");
        // An empty destination takes the source collection directly. Otherwise the destination
        // rows are cleared and rebuilt with only the base-data ids, so source ids [5,9] leave
        // exactly two rows referencing 5 and 9.
        if (CollectionUtils.isEmpty(destWkAddr)) {
            dest.set("workaddr", src.getDynamicObjectCollection("workaddr"));
        } else {
            List<Long> collect = src.getDynamicObjectCollection("workaddr").stream()
                .map(workAddr -> workAddr.getLong("fbasedataid_id"))
                .collect(Collectors.toList());
            destWkAddr.clear();
            for (Long workAddrId : collect) {
                DynamicObject dynamicObject = new DynamicObject(destWkAddr.getDynamicObjectType());
                dynamicObject.set("fbasedataid_id", workAddrId);
                destWkAddr.add(dynamicObject);
            }
        }
        //8.设置薪资类别
        dest.set("salarytype", src.get("salarytype"));
        //9.设置币别
        dest.set("currency", src.get("currency"));
        //10.设置薪资可面议
        dest.set("issalarynego", src.get("issalarynego"));
        //11.设置薪资下限
        dest.set("salarydown", src.get("salarydown"));
        //12.设置薪资上限
        dest.set("salaryup", src.get("salaryup"));
        //13.设置薪资保密
        dest.set("holdofftyp", src.get("holdofftyp"));
        //14.设置工作经验下限
        dest.set("workexpdown", src.get("workexpdown"));
        //15.设置工作经验上限
        dest.set("workexpup", src.get("workexpup"));
        //16.设置工作经验不限
        dest.set("isworkexplimit", src.get("isworkexplimit"));
        //17.设置学历要求
        dest.set("education", src.get("education"));
        //18.设置学历要求不限
        dest.set("isedulimit", src.get("isedulimit"));
        //19.设置招聘人数
        dest.set("recruitnum", src.get("recruitnum"));
        //20.设置招聘人数不限
        dest.set("isrecnumlimit", src.get("isrecnumlimit"));
        //21.设置简历接收邮箱
        dest.set("recmail", src.get("recmail"));
        //22.设置岗位职责
        dest.set("posrespon", src.get("posrespon"));
        //23.设置资格
        dest.set("posqual", src.get("posqual"));
        //24.设置岗位亮点
        dest.set("poshighlight", src.get("poshighlight"));
        //25.设置开始日期
        dest.set("startdate", src.get("startdate"));
        //26.设置到期日期
        dest.set("enddate", src.get("enddate"));

        //27.如果不需要设置渠道，直接返回
        if(!isSetChannel){
            // With isSetChannel false, only the shared fields above are copied and
            // channel-specific fields are left unchanged.
            return;
        }
        if(channelData!=null){
            // When channelData is given, both the channel id and the channel field values come
            // from it instead of from src.
            long channelId = channelData.getLong("channel_id");
            String[] fieldsByChannel = ChannelFieldEnum.getFieldsByChannel(channelId);
            for (String fieldName : fieldsByChannel) {
                dest.set(fieldName, channelData.get(fieldName));
            }
        }else {
            //28.设置渠道相关字段
            long channelId = src.getLong("channel_id");
            // This path checks for an empty field array before looping; the channelData path above
            // iterates the array directly.
            String[] fieldsByChannel = ChannelFieldEnum.getFieldsByChannel(channelId);
            if (ArrayUtils.isNotEmpty(fieldsByChannel)) {
                for (String fieldName : fieldsByChannel) {
                    dest.set(fieldName, src.get(fieldName));
                }
            }
        }
    }
}
