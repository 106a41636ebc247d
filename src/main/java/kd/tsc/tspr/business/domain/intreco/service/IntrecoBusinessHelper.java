/*
 * Helpers for the referral ("内推") pages, built on shared static data helpers over the adverts,
 * business-count and referral-record entities. Published adverts (status "S" on the referral
 * channel) are read to build scroll-list rows and the distinct combo items for the list filters.
 * The referral flow runs in order: beforeDeliveryOperation builds or restores a resume and calls
 * the remote add-candidate service. recommendAfterAddAppfile then takes that SaveCandidateResult,
 * links it to the form, saves, and creates reward details. addSuccessRecommend and
 * updateBizCountByList bump a per-recommender success counter once an offer reaches the accepted
 * status, and other methods open the list and detail forms or update reward and status-date fields
 * on referral records.
 */
package kd.tsc.tspr.business.domain.intreco.service;

import com.alibaba.fastjson.JSON;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.position.service.PositionDataHelper;
import kd.tsc.tspr.business.domain.position.service.PositionModelAdapter;
import kd.tsc.tspr.common.util.IntvDateUtil;
import kd.tsc.tsrbd.common.constants.ChannelConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.EveryRecruitAddRsmInVo;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.business.domain.rsm.service.AddResumeBizServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 内推业务帮助类
 *
 */
public final class IntrecoBusinessHelper {

    /**
     * Only this offer status code makes addSuccessRecommend count a success; any other status,
     * including "null" from updateBizCountByList, is ignored.
     */
    private static final String ACCEPT_OFFER_STATUS = "1020030";

    /**
     * Used as the prefix of the resource keys passed to ResManager, so each localized text here
     * gets the key class name plus a suffix such as "_4".
     */
    private static final String MODULE = IntrecoBusinessHelper.class.getName();

    private static final Log LOGGER = LogFactory.getLog(IntrecoBusinessHelper.class);

    private IntrecoBusinessHelper() { }

    /**
     * Static and shared by every caller; each helper is bound to one entity: adverts, per-staff
     * business counts, and referral records.
     */
    private static HRBaseServiceHelper intrecoAdvDao = new HRBaseServiceHelper("tspr_advertdetailex");
    private static HRBaseServiceHelper bizCountServiceHelper = new HRBaseServiceHelper("tspr_bizcount");
    private static HRBaseServiceHelper recommendRecordHelper = new HRBaseServiceHelper("tspr_intreco_record");
    private static AddResumeBizServiceHelper addResumeBizServiceHelper = AddResumeBizServiceHelper.getInstance();
    /**
     * 列表数据展示
     * @param limit 查询数量限制
     * @return 列表数据
     */
    public static List<Map<String, Object>> fetchForScrollList(final Integer limit){
        // The list is sized to the query limit, since at most limit adverts come back.
        List<Map<String, Object>> result = new ArrayList<>(limit);

        String fieldStr = "id, fullname, isurgent, isreward, workaddr, poscategory, reqorg, status, istop, refreshtime," +
                "reward,rewardcurrency,rewardpoint";
        // These two filters, status "S" on the referral channel, are the same ones getAllPubAdvert
        // uses, so the scroll list and the filter combos see the same set of adverts.
        QFilter q1 = new QFilter("status", "=", "S");  //状态 生效「S」
        QFilter q2 = new QFilter("channel", "=", ChannelConstants.INTRECO_CHANNEL_ID);
        // Pinned adverts sort first, then urgent ones, then the most recently refreshed; the limit
        // applies after this ordering.
        String order = "istop DESC, isurgent DESC, refreshtime DESC";
        // A field list is passed, so only these properties are loaded; any other property read
        // from the rows below would not be filled.
        DynamicObject[] query = intrecoAdvDao.query(fieldStr, new QFilter[] {q1, q2}, order, limit);

        //判空处理
        if(HRObjectUtils.isEmpty(query)){
            // 返回空
            return result;
        }

        // 列表信息组装
        for(final DynamicObject dyo : query){
            // Each row map is what the page binds to, so its keys ("id", "name", "isurgent", and
            // so on) are the contract with the page, not entity field names.
            final Map<String, Object> data = new HashMap<>();

            //ID信息
            data.put("id", dyo.getLong("id") + "");

            //岗位名称
            data.put("name", dyo.getString("fullname"));

            //是否急聘
            boolean isUrgent = dyo.getBoolean("isurgent");
            if(isUrgent) {
                // The label text is only added for urgent adverts, while the boolean flag is
                // always set, so the page can test the flag and show the text when present.
                data.put("urgenttext", ResManager.loadKDString("急聘", MODULE + "_4", "tsc-tspr-business", new Object[] {}));
            }
            data.put("isurgent",isUrgent);

            //是否置顶
            boolean isTop = dyo.getBoolean("istop");
            if(isTop) {
                data.put("toptext", ResManager.loadKDString("置顶", MODULE + "_5", "tsc-tspr-business", new Object[] {}));
            }
            data.put("istop", isTop);

            //工作地点
            String workAddrNo = ResManager.loadKDString("暂无工作地点", MODULE + "_0", "tsc-tspr-business", new Object[] {});
            // Falls back to the localized "no work location" text when the advert has no city
            // names. For example, two addresses in the same city give that one city name.
            data.put("workaddr", HRStringUtils.isEmpty(getDistinctWorkName("city", dyo)) ? workAddrNo:getDistinctWorkName("city", dyo));

            //职位类别
            DynamicObject posCategory = dyo.getDynamicObject("poscategory");
            // An advert with no position category gets an empty name rather than a missing key, so
            // the page always finds "poscategoryName".
            if(HRObjectUtils.isEmpty(posCategory)){
                data.put("poscategoryName", "");
            }else{
                data.put("poscategoryName", posCategory.getString("name"));
            }

            //招聘组织
            data.put("reqorg", dyo.getString("reqorg"));

            //现金奖
            long rewardLong = dyo.getLong("reward");
            // A zero or negative cash reward leaves out "rewardtext" and sets isreward false, so
            // the flag here comes from the amount, not from the isreward column.
            if(rewardLong > 0 ){
                String rewardTpl = IntrecoPageHelper.getRewardTpl(dyo);
                // The template from IntrecoPageHelper is filled with the amount using Locale.ROOT,
                // so the number is formatted the same whatever the user's locale.
                data.put("rewardtext", String.format(Locale.ROOT, rewardTpl, rewardLong));
                data.put("isreward", true);
            }else{
                data.put("isreward", false);
            }

            //积分奖
            long rewardPoint = dyo.getLong("rewardpoint");
            if(rewardPoint > 0) {
                data.put("rewardpointtext", IntrecoPageHelper.getRewardPointTpl(dyo));
                data.put("isrewardpoint", true);
            }else{
                data.put("isrewardpoint", false);
            }

            // 刷新时间
            Date refreshTime = dyo.getDate("refreshtime");
            // "createtime" is shown as a relative or interview-style date from refreshtime; when
            // refreshtime is empty the key is left out.
            if(!HRObjectUtils.isEmpty(refreshTime)) {
                data.put("createtime", IntvDateUtil.getIntvDate(refreshTime));
            }
            result.add(data);
        }

        return result;
    }

    /**
     * 工作地点经先去重后数据获取
     * @param fieldKey 需要获取的字段
     * @param rowData 行数据
     * @return 拼接后字符串
     */
    public static String getDistinctWorkName(String fieldKey, DynamicObject rowData){
        // Joins the distinct names of the given base-data field across the advert's "workaddr"
        // multi-select entries; empty key or no addresses give "".
        if(HRStringUtils.isEmpty(fieldKey)){
            return "";
        }
        // A dotted key keeps only the part between the first and last dot, e.g.
        // "workaddr.city.name" becomes "city".
        if(fieldKey.contains(".")) {
            fieldKey = fieldKey.substring(fieldKey.indexOf(".") + 1, fieldKey.lastIndexOf("."));
        }

        DynamicObjectCollection docs = rowData.getDynamicObjectCollection("workaddr");
        if(HRObjectUtils.isEmpty(docs)) {
            return "";
        }

        Map<Long, String> map = new HashMap<>();

        // Entries without base data are skipped; for each remaining entry the base data must hold
        // a non-empty value under fieldKey, since its name and id are read directly.
        for(DynamicObject doc : docs){
            DynamicObject baseData = doc.getDynamicObject("fbasedataid");
            if(HRObjectUtils.isEmpty(baseData)) {
                continue;
            }
            String result = baseData.getDynamicObject(fieldKey).getString("name");
            Long id = baseData.getDynamicObject(fieldKey).getLong("id");
            // putIfAbsent keeps the first name seen for each id, so duplicate cities count once;
            // the joined order then follows HashMap iteration, not address order.
            map.putIfAbsent(id, result);
        }
        return String.join(";", map.values());
    }

    /**
     * 跳转到内推列表页
     * @param view 当前视图
     * @param params 自定义参数
     */
    public static void gotoIntrecoList(IFormView view, Map<String, Object> params){
        // Opens the referral advert list in a new main tab; each entry of params becomes a custom
        // parameter the list form can read.
        ListShowParameter listShowParameter = new ListShowParameter();

        listShowParameter.setBillFormId("tsirp_intrecoadvlistex");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setFormId("bos_list");
        if(params != null && params.size() > 0){
            params.forEach((key, val) -> listShowParameter.setCustomParam(key, val));
        }
        view.showForm(listShowParameter);
    }

    /**
     * 根据ID查询数据
     * @param advertId 广告ID
     * @return 广告数据
     */
    public static DynamicObject queryById(Long advertId){
        // Loads the advert entity by primary key through the shared advert helper.
        return intrecoAdvDao.queryOne(advertId);
    }


    /**
     * Adds one to the recommender's success count when the candidate behind appfileId accepts an
     * offer. The recommender is the creator of the referral record linked to that application.
     */
    public static void addSuccessRecommend(final Long appfileId, final String offerStatus) {
        // 状态判断，接受offer后再执行后续处理
        if (!HRStringUtils.equals(offerStatus, ACCEPT_OFFER_STATUS)) {
            return;
        }

        String selectProps = "id,creator";
        QFilter qf = new QFilter("canappfile", "=", appfileId);
        // One referral record per application is assumed here; queryOne returns a single record
        // for the filter.
        DynamicObject recommend = recommendRecordHelper.queryOne(selectProps, new QFilter[]{qf});

        if (HRObjectUtils.isEmpty(recommend)){
            //未找到推荐记录
            return;
        }

        //取推荐记录中的推荐人
        DynamicObject creator = recommend.getDynamicObject("creator");
        Long creatorId = creator.getLong("id");
        // The name is kept so a new counter row can store the recommender's display name next to
        // the staff id.
        String name = creator.getString("name");

        //查找成功推荐次数记录
        QFilter qMark = new QFilter("bizmark", "=", "intreco_recommend");
        QFilter qStaff = new QFilter("bizstaff", "=", creatorId);
        DynamicObject bizCount = bizCountServiceHelper.queryOne("id,bizmark,bizstaff,bizstaffname,count", new QFilter[]{qMark, qStaff});

        // First success creates the row with count 1; later successes read and rewrite it, e.g. a
        // stored count of 3 becomes 4.
        if(HRObjectUtils.isEmpty(bizCount)) {
            //无记录，新增记录
            bizCount = bizCountServiceHelper.generateEmptyDynamicObject();
            bizCount.set("bizmark", "intreco_recommend"); //业务类型
            bizCount.set("bizstaff", creatorId);
            bizCount.set("bizstaffname", name);
            bizCount.set("count", 1);
            bizCountServiceHelper.saveOne(bizCount);
        } else {
            //有记录，更新次数
            bizCount.set("count", bizCount.getInt("count") + 1);
            bizCountServiceHelper.updateOne(bizCount);
        }
    }

    /**
     * Each map must hold "appFileId" as a Long and "offerStatus"; String.valueOf turns a missing
     * status into "null", which never matches the accepted code, so that entry is skipped.
     */
    public static void updateBizCountByList(final ArrayList<Map<String, Object>> list){
        // 流程后处理后更新业务计数
        for (Map<String, Object> data : list){
            Long appFileId = (Long) data.get("appFileId");
            String offerStatus = String.valueOf(data.get("offerStatus"));
            addSuccessRecommend(appFileId, offerStatus);
        }
    }

    /**
     * 推荐数据计数排序
     * @param top 取多少条
     * @return 计数数据
     */
    public static DynamicObject[] rangeTopRecommend(final int top){
        // Returns at most top recommender counters ordered by count, highest first; rows with
        // equal counts have no tie-break here.
        QFilter qf = new QFilter("bizmark", "=", "intreco_recommend");
        String order = "count DESC";
        return bizCountServiceHelper.query(
                "id,bizmark,bizstaff,bizstaffname,count",qf.toArray(),order,top);
    }

    /**
     * 候选人状态修改时同步修改推荐记录状态修改时间
     * @param appFileId 投递记录ID
     * @param now 修改时间
     */
    public static void updateRecommendStatusDate(final Long appFileId, final Date now) {
        // Any failure is logged and swallowed, so a status change on the candidate is not blocked
        // by this secondary timestamp update.
        try{
            QFilter qf = new QFilter("canappfile","=",appFileId);
            DynamicObject recommendRecord = recommendRecordHelper.queryOne("id,modifystatusdate",qf.toArray());
            // Applications that did not come from a referral have no record, and nothing is
            // changed.
            if(HRObjectUtils.isEmpty(recommendRecord)){
                return;
            }
            recommendRecord.set("modifystatusdate",now);
            recommendRecordHelper.updateOne(recommendRecord);
        }catch (Exception e){
            LOGGER.error("候选人状态转移时间更新失败，" ,e);
        }
    }

    /**
     * 详情界面打开方式
     *
     * @param args 超链接点击参数
     * @param parentViewId 父页面id
     * @return 详情界面参数
     */
    public static FormShowParameter openIntrecoDetail(HyperLinkClickArgs args, final String parentViewId) {
        // The hyperlink source is assumed to be a bill list; the current row's primary key is the
        // advert id, read as a Long.
        BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
        ListSelectedRow curRow = billList.getCurrentSelectedRowInfo();
        Long advertPk = (Long) curRow.getPrimaryKeyValue();

        // The page id is the parent view id plus the advert id, e.g. "abc" and 1001 give
        // "abc1001", so each advert opened from one parent has its own page id.
        FormShowParameter parameter = openIntrecoDetail(advertPk, parentViewId + advertPk);
        return parameter;
    }

    /**
     * 详情界面打开方式
     * @param advertPk 详情主键
     * @param pageId 页面id
     * @return 详情界面参数
     */
    public static FormShowParameter openIntrecoDetail(Long advertPk, String pageId){
        // Builds a read-only (VIEW) bill page for the referral detail in a new tab, passing id and
        // name as custom parameters.
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tsirp_intrecoadvdetail");  // 打开内推详情界面
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("id", advertPk.toString());
        // The advert is loaded here only to pass its full name; the advert must exist, since its
        // fullname is read without a check.
        DynamicObject intrecoAdv = intrecoAdvDao.queryOne(advertPk);
        parameter.setCustomParam("name", intrecoAdv.getString("fullname"));
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setPageId(pageId);
        return parameter;
    }

    /**
     * 获取岗位负责人并赋值(名称的去重拼接字符串)
     */
    public static String getPosPrincipal(final DynamicObject manageInfo){
        // Joins distinct names of the "posprin" multi-select entries; unlike getDistinctWorkName,
        // names are deduplicated by text, so two people with the same name show once.
        if(HRObjectUtils.isEmpty(manageInfo)){
            return "";
        }
        DynamicObjectCollection prins = manageInfo.getDynamicObjectCollection("posprin");

        if(CollectionUtils.isEmpty(prins)){
            return "";
        }

        Set<String> namedSet = new HashSet<>();
        for(DynamicObject prin : prins){
            DynamicObject baseData = prin.getDynamicObject("fbasedataid");
            if(HRObjectUtils.isEmpty(baseData)){
                continue;
            }
            String name = baseData.getString("name");
            namedSet.add(name);
        }
        // HashSet order is unspecified, so the joined order can differ from the entry order.
        return String.join(";", namedSet);
    }



    /**
     * 将奖励数据写入列表
     * @param pkIds 主键值数组
     * @param rewardData 被更新的数据（包含字段reward、rewardpoint、givestate）
     */
    public static void giveRewardByIds(final Object[] pkIds, final Map<String, Object> rewardData) {
        // Only these fields are loaded, and all matching referral records are written back in one
        // batch update after the loop.
        String selectProps = "id,reward,rewardpoint,givestate";
        QFilter qf = new QFilter("id","in",pkIds);
        DynamicObject[] recommendRecords = recommendRecordHelper.query(selectProps,qf.toArray());
        Arrays.stream(recommendRecords).forEach(rr -> {
            // The values must be Integer; a negative number means "leave unchanged". For example,
            // reward -1, rewardpoint 50 and an empty givestate only set rewardpoint to 50.
            Integer reward = (Integer)rewardData.get("reward");
            if(reward >= 0) {
                rr.set("reward", reward);
            }
            Integer point = (Integer)rewardData.get("rewardpoint");
            if(point >= 0) {
                rr.set("rewardpoint", point);
            }
            // An empty or missing givestate leaves the stored state as it is.
            String givestate = (String)rewardData.get("givestate");
            if(HRStringUtils.isNotEmpty(givestate)) {
                rr.set("givestate", givestate);
            }
        });
        recommendRecordHelper.update(recommendRecords);
    }
    
    /**
     * Loads the cost, point and reward fields of one referral record; the first query result is
     * returned, so a record with pkId must exist.
     */
    public static DynamicObject getIntrecoRecordDyById(Long pkId) {
        String selectProps = "id,totalcost,totalpoint,reward,rewardpoint,givestate";
        QFilter qf = new QFilter("id","=",pkId);
        DynamicObject[] recommendRecords = recommendRecordHelper.query(selectProps,qf.toArray());
        return recommendRecords[0];
    }


    /**
     * 推荐候选人并投递简历
     * @param formView 当前视图
     * @param pageCacheId 简历缓存key
     * @return 添加候选人结果
     */
    public static SaveCandidateResult beforeDeliveryOperation(IFormView formView, String pageCacheId){
        // Stays null until the remote call returns, so the catch block can tell whether a result
        // object already exists.
        SaveCandidateResult saveCandidateResult = null;
        try {
            IPageCache pageCache = formView.getPageCache();
            IDataModel model = formView.getModel();
            String cacheString = pageCache.get(pageCacheId);

            AppResumeBo resumeBo = null;
            // A non-empty cache entry means a resume was picked from the resume center; it is a
            // Base64-serialized AppResumeBo and is copied before use.
            if (HRStringUtils.isNotEmpty(cacheString)) {
                //简历中心
                resumeBo = (AppResumeBo) SerializationUtils.deSerializeFromBase64(cacheString);
                resumeBo = ResumeUtilsHelper.copyResumeBo(resumeBo);
            } else {
                //简历构造
                ResumeInfo resumeInfo = new ResumeInfo();
                resumeInfo.setName(((OrmLocaleValue)model.getValue("name")).getLocaleValue());
                resumeInfo.setPhone((String)model.getValue("canphone"));
                resumeInfo.setEmail((String)model.getValue("canmail"));
                DynamicObject rsm = addResumeBizServiceHelper.generateResumeInfo(resumeInfo);
                resumeBo = new AppResumeBo(rsm);
            }

            //获取推荐的职位信息
            DynamicObject positionRef = model.getDataEntity(true).getDynamicObject("position");
            LOGGER.info("推荐的职位信息为:{}", positionRef);

            EveryRecruitAddRsmInVo param = new EveryRecruitAddRsmInVo();
            // The position is optional; without one the request is sent with no position id.
            if (!HRObjectUtils.isEmpty(positionRef)){
                param.setPositionId(positionRef.getLong("id"));
            }
            param.setResumeBo(resumeBo);
            LOGGER.info("推荐的候选人信息:{},姓名为:{}", resumeBo.getRsm(), resumeBo.getRsm().get("fullname"));
            // Adds the candidate and delivers the resume through the remote "everyRecruitAddRsm"
            // service of the tstpm app; its result carries the new appfile and resume ids.
            saveCandidateResult =(SaveCandidateResult) DispatchServiceHelper.invokeBizService("tsc",
                    "tstpm", "rsmServiceApi", "everyRecruitAddRsm", new Object[]{param});
            LOGGER.info("内推添加候选人反馈结果，{}", JSON.toJSONString(saveCandidateResult));

        } catch (Exception e){
            // Any failure, before or after the call, yields a result with success false, so
            // callers get a result object whenever an exception was raised.
            if (null == saveCandidateResult) {
                saveCandidateResult = new SaveCandidateResult();
            }
            saveCandidateResult.setSuccess(false);
            LOGGER.error("推荐候选人，简历投递失败:", e);
        }
        return saveCandidateResult;
    }

    /**
     * 通过投递记录获取简历详情
     * @param appFile 投递记录
     * @return 简历dto
     *
     */
    public static DynamicObject getRsmByAppFileId(final DynamicObject appFile) {
        // Looks up the resume whose "appfile" field equals the given application's id, loading
        // only id and resumestoadd.
        HRBaseServiceHelper resumeHelper = new HRBaseServiceHelper("tstpm_rsm");
        QFilter qFilter = new QFilter("appfile", "=", appFile.get("id"));
        String selectProps = "id,resumestoadd";
        DynamicObject rsm = resumeHelper.queryOne(selectProps, qFilter.toArray());
        return rsm;
    }

    /**
     * 更新职位的候选人数
     * @param positionRef 职位
     */
    public static void updateCandidateNumByPositionId(DynamicObject positionRef){
        // Recounts the position's candidates and stores the new total; an empty position is
        // skipped, and failures are logged without being rethrown.
        if(!HRObjectUtils.isEmpty(positionRef)){
            try {
                //重新统计职位候选人数并更新
                Long positionId = positionRef.getLong("id");
                Long candidateNum = PositionModelAdapter.getCountBySinglePositionId(positionId);
                PositionDataHelper.updateCandidateNumByPositionId(positionId, candidateNum);
            } catch (Exception e){
                LOGGER.error("RecommendAddCandidateNumByPositionId.error",e);
            }
        }
    }

    /**
     * 内推过滤器职位类别
     * @param filterContainerInitArgs 过滤容器初始化参数
     */
    public static void filterContainerInitPoscategory(FilterContainerInitArgs filterContainerInitArgs){
        // Combo items come only from categories used by published referral adverts, so the filter
        // never offers a category with no advert.
        DynamicObject[] allPubAdvert = IntrecoBusinessHelper.getAllPubAdvert("id","poscategory");
        DynamicObject[] allUsedPoscategory = IntrecoBusinessHelper.getAllUsedByName(allPubAdvert, "poscategory");
        List<Map<String, String>> nameValues = RecommendRecordHelper.getNameValues(allUsedPoscategory);
        RecommendRecordHelper.setComboItems(
                filterContainerInitArgs,
                nameValues,
                "poscategory.name",
                ResManager.loadKDString("职位类别", MODULE + "_2", "tsc-tspr-business", new Object[] {}),
                0, null, false, true);
    }

    /**
     * 获取所有使用过的name字段名
     * @param allIntrecoAdvs 广告数据
     * @param fieldName 字段名
     * @return 去重后的字段数据
     */
    private static DynamicObject[] getAllUsedByName(final DynamicObject[] allIntrecoAdvs, final String fieldName) {
        // Collects the distinct base-data values of fieldName across adverts, keeping the first
        // occurrence of each id in advert order, e.g. category ids 5, 7, 5 give [5, 7].
        if(allIntrecoAdvs == null || allIntrecoAdvs.length == 0){
            return new DynamicObject[0];
        }
        Set<Long> memo = new HashSet<>();
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject intreco : allIntrecoAdvs){
            DynamicObject dyo = intreco.getDynamicObject(fieldName);
            // Adverts with an empty value for the field add nothing.
            if (HRObjectUtils.isEmpty(dyo)){
                continue;
            }
            if(memo.contains(dyo.getLong("id"))){
                continue;
            } else {
                result.add(dyo);
                memo.add(dyo.getLong("id"));
            }
        }
        return result.toArray(new DynamicObject[result.size()]);
        
    }


    /**
     * 内推过滤器任职类型
     * @param filterContainerInitArgs 过滤容器初始化参数
     */
    public static void filterContainerInitHoldofftyp(FilterContainerInitArgs filterContainerInitArgs){
    	// Same flow as the category filter, applied to the holdofftyp field and its
    	// "holdofftyp.name" filter key.
    	DynamicObject[] allPubAdvert = IntrecoBusinessHelper.getAllPubAdvert("id","holdofftyp");
    	DynamicObject[] allUsedHoldofftyp = IntrecoBusinessHelper.getAllUsedByName(allPubAdvert, "holdofftyp");
        List<Map<String, String>> nameValues = RecommendRecordHelper.getNameValues(allUsedHoldofftyp);
        RecommendRecordHelper.setComboItems(
                filterContainerInitArgs,
                nameValues,
                "holdofftyp.name",
                ResManager.loadKDString("任职类型", MODULE + "_3", "tsc-tspr-business", new Object[]{}),
                3,
                null,
                false,
                true);
    }

    /**
     * Loads every published referral advert with the given fields, with no ordering or limit; the
     * field names are joined with commas into one select list.
     */
    public static DynamicObject[] getAllPubAdvert(String... selectProps){
        QFilter qStatus = new QFilter("status", "=", "S");  //状态
        QFilter qChannel = new QFilter("channel", "=", ChannelConstants.INTRECO_CHANNEL_ID);
        QFilter and = qChannel.and(qStatus);
        String props = String.join(",", selectProps);
        DynamicObject[] adverts = intrecoAdvDao.query(props, and.toArray());
        return adverts;
    }

    /**
     * 内推成功后更新信息创建奖励记录
     * @param view 当前视图
     * @param scResult 添加候选人结果
     */
    public static void recommendAfterAddAppfile(IFormView view, SaveCandidateResult scResult) {
        // The new application and resume ids are written to the form before saving, so the saved
        // referral record points at them.
        view.getModel().setValue("canappfile", scResult.getAppFileId());
        view.getModel().setValue("rsm", scResult.getRsmId());

        DynamicObject positionRef = view.getModel().getDataEntity(true).getDynamicObject("position");
        // The candidate count is refreshed before the save, so it changes even if the save below
        // fails.
        IntrecoBusinessHelper.updateCandidateNumByPositionId(positionRef);

        OperationResult saveResult = view.invokeOperation("save");
        // On a failed save the view stays open and no reward details are created, so the user can
        // correct and retry.
        if (saveResult == null || !saveResult.isSuccess()) {
            return;
        }

        // Reward details are built from the stored application, so this step needs the saved
        // appfile to exist.
        DynamicObject appFile = AppFileHelper.queryOne(scResult.getAppFileId());
        RewardRuleService.getInstance().addRewardDetailByAppfile(new DynamicObject[]{appFile});
        // Passes true back to the parent before closing, so the opener knows a referral was
        // completed.
        view.returnDataToParent(true);
        view.close();
    }

    public static void createNewRecommend(IFormView view) {
        // Stamps the status-change time with the current time before the first save, so a new
        // referral record starts with a status date.
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        view.getModel().setValue("modifystatusdate",nowTime);
        view.invokeOperation("save");
    }

}
