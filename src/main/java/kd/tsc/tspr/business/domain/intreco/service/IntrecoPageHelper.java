/*
 * Static helpers for the internal-recommendation pages. They fill form models and control
 * metadata, keep base64-serialized objects in the page cache, place work addresses on a map and
 * rewrite list filters into work-address conditions. generateReviewHeadData and setCanData copy
 * resume data into a map or a data model. setObjData2Cache and getPageCache round-trip objects
 * through the cache under a caller-chosen key, while hasPassedAttach reads the two fixed keys
 * CACHE_RECOMMEND_ID and CACHE_ANALYSIS_RESULT. getFilterByArea hands each matching filter to
 * getFilterByWorkAddr, which queries tsrbd_workaddr and returns a condition on work-address ids.
 * The class holds no mutable state, and its private constructor prevents instances.
 */
package kd.tsc.tspr.business.domain.intreco.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.MapControl;
import kd.bos.ext.form.dto.MapSelectPointOption;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;

import org.apache.commons.collections.CollectionUtils;

/**
 * 职位详情页面辅助类
 *
 */
public final class IntrecoPageHelper {

    /**
     * Page cache key read by hasPassedAttach; a non-empty value there is taken as a locally
     * uploaded attachment awaiting its analysis result.
     */
    public static final String CACHE_RECOMMEND_ID = "cache_recommend_page_id";

    /**
     * 推荐时简历附件的解析结果
     */
    public static final String CACHE_ANALYSIS_RESULT = "mark_analysis_result";

    /**
     * 国际化的module
     */
    public static final String MODULE = IntrecoPageHelper.class.getName();

    /**
     * 汉字（简体繁体等）的正则表达式
     */
    public static final String HZ_REGIX = "[^\\x00-\\xff]";


    /**
     * Key prefix for location icons; genAddrIcon appends the caller's number, so 3 gives
     * "icon_position_3".
     */
    public static final String ICON_POSITION = "icon_position_";


    private IntrecoPageHelper() {
    }

    private static final Log LOGGER = LogFactory.getLog(IntrecoPageHelper.class);

    /**
     * 生成复核界面头部表的初始化数据
     *
     * @return 初始化数据
     */
    public static Map<String, Object> generateReviewHeadData(AppResumeBo resumeBo, String cacheId) {
        Map<String, Object> returnData = new HashMap<>();
        returnData.put("pagecacheid", cacheId);
        DynamicObject rsm = resumeBo.getRsm();
        returnData.put("fullname", rsm.getString("fullname"));
        returnData.put("age", rsm.getString("age"));
        // The gender reference must be set on the resume, because its id is read without a null
        // check, unlike the school and education references below.
        returnData.put("gender", rsm.getDynamicObject("gender").getLong("id"));
        // 工作经验
        returnData.put("workingyears", rsm.getString("workingyears"));
        // 照片
        returnData.put("photo", rsm.getString("photo"));
        // 附件
        returnData.put("resumestoadd", rsm.getString("resumestoadd"));

        // 最高学历对象
        DynamicObject highestEduSchool = rsm.getDynamicObject("highesteduschool");
        // When the school or education reference is empty, its key is left out of the map rather
        // than stored as null.
        if (highestEduSchool != null) {
            returnData.put("schoolname", highestEduSchool.getString("name"));
        }
        // 最高学历
        DynamicObject highestEduCation = rsm.getDynamicObject("highesteducation");
        if (highestEduCation != null) {
            returnData.put("education", highestEduCation.getString("name"));
        }
        // 专业
        returnData.put("specialtyname", rsm.getString("highestspecialty"));
        // 所在公司
        returnData.put("companyname", rsm.getString("recentcompany"));
        // 职位
        returnData.put("positionname", rsm.getString("recentposition"));

        // The VIEW status value goes into the map under "view" alongside the resume fields.
        returnData.put("view", OperationStatus.VIEW.getValue());
        return returnData;
    }


    /**
     * 异步更新
     *
     * @param formView    调用地址
     * @param customStyle 样式
     * @param controlIds  控件id
     */
    public static void asyncUpdateCustomStyle(IFormView formView, String customStyle, String... controlIds) {
        // One map with the style string is sent to every control id given; with no ids nothing is
        // updated.
        Map<String, Object> ctrl = new HashMap<>();
        ctrl.put("cstyles", customStyle);
        for (String controlId : controlIds) {
            formView.updateControlMetadata(controlId, ctrl);
        }
    }

    /**
     * 获取页面状态
     *
     * @param formView 页面
     * @return 页面状态
     */
    public static OperationStatus getPageStatus(IFormView formView) {
        // 页面状态判断
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        return formShowParameter.getStatus();
    }

    /**
     * 根据地址获取文件名称
     *
     * @param path path
     * @return 文件名字
     */
    public static String getFileNameByPath(String path) {
        // 附件路径为空
        if (HRStringUtils.isEmpty(path)) {
            return "";
        }
        // Everything after the last slash is the name, so "a/b/c.pdf" gives position 4 and
        // "c.pdf"; with no slash lastIndexOf returns -1, position becomes 0 and the whole path is
        // returned.
        int pos = path.lastIndexOf('/') + 1;
        // 附件查看路径异常
        if (pos >= path.length()) {
            return "";
        }
        String fileName = path.substring(pos);
        return fileName;
    }

    /**
     * 获取文件名称
     *
     * @param rsm 个人简历
     * @return 文件名称
     */
    public static String getFileNameByRsm(DynamicObject rsm) {
        // 获取个人简历的附件
        String fileName = null;
        // An empty resume yields null, while a resume with an empty attachment path yields an
        // empty string through getFileNameByPath.
        if (!HRObjectUtils.isEmpty(rsm)) {
            String path = rsm.getString("resumestoadd");
            fileName = getFileNameByPath(path);
        }
        return fileName;
    }

    /**
     * 将动态对象数据以base64字符串方式存入缓存
     *
     * @param dynamicObject 动态对象数据
     * @param cacheId
     */
    public static <T> void setObjData2Cache(T dynamicObject, String cacheId, IPageCache pageCache) {
        // Pairs with getPageCache: the same cacheId must be used to read the value back and
        // deserialize it.
        String cacheString = SerializationUtils.serializeToBase64(dynamicObject);
        pageCache.put(cacheId, cacheString);
    }

    /**
     * 如果缓存数据不为空，将其反序列化为对象
     *
     * @param cacheId 页面缓存ID
     * @return 领域对象
     */
    public static <T> T getPageCache(String cacheId, IPageCache pageCache) {
        String cacheString = pageCache.get(cacheId);
        // A missing or empty cache entry gives null; otherwise the cast is unchecked, so the
        // caller's T must match the type that was stored or the assignment at the call site fails
        // with ClassCastException.
        if (HRStringUtils.isEmpty(cacheString)) {
            return null;
        }
        return (T) SerializationUtils.deSerializeFromBase64(cacheString);
    }

    /**
     * 判断附件解析结果是否通过
     *
     * @param pageCache
     * @return
     */
    public static boolean hasPassedAttach(IPageCache pageCache) {
        // Passes in two cases: both keys are set and the analysis result parses as true (local
        // upload analysed successfully), or neither key is set (no local upload).
        String resumeCacheString = pageCache.get(CACHE_RECOMMEND_ID);
        String analysisResult = pageCache.get(CACHE_ANALYSIS_RESULT);
        // 本地上传附件、（解析有结果 && 解析结果为true）
        if (HRStringUtils.isNotEmpty(resumeCacheString)
            && HRStringUtils.isNotEmpty(analysisResult)
            && Boolean.parseBoolean(analysisResult)) {
            return true;
        } else {
            // 非本地上传附件
            if (HRStringUtils.isEmpty(resumeCacheString) && HRStringUtils.isEmpty(analysisResult)) {
                return true;
            }
        }
        // Mixed states, where only one of the two keys is set, and a set result other than "true"
        // all end here as not passed.
        return false;
    }

    /**
     * 校验单据锁
     *
     * @param formView
     * @param opNumber
     */
    public static boolean isTakeViewLock(IFormView formView,
                                         String opNumber) {
        // 申请加锁
        BillShowParameter parameter = (BillShowParameter) formView.getFormShowParameter();
        StringBuilder errMsg = new StringBuilder();
        // The form's show parameter must be a BillShowParameter for the cast above to succeed;
        // when the lock is not obtained, require writes its reason into errMsg, which is shown to
        // the user as a tip.
        boolean isLock = MutexHelper
            .require(formView, formView.getEntityId(), parameter.getPkId(), opNumber, true, errMsg);
        if (!isLock) {
            formView.showTipNotification(errMsg.toString());
        }
        return isLock;
    }

    /**
     * 显示字段区域
     *
     * @param view
     * @param booleanEle
     * @param pageEle
     */
    public static void isShowElement(IFormView view, String booleanEle, String... pageEle) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        // Handles Boolean, Long, Integer and BigDecimal values: numbers greater than zero show the
        // elements, zero or negative hide them, so a Long 0 hides. A null value or any other type
        // leaves visibility unchanged.
        Object isShow = dataEntity.get(booleanEle);
        if (isShow instanceof Boolean) {
            Boolean flag = (Boolean) isShow;
            if (flag) {
                view.setVisible(Boolean.TRUE, pageEle);
            } else {
                view.setVisible(Boolean.FALSE, pageEle);
            }
        } else if (isShow instanceof Long) {
            long flag = (Long) isShow;
            if (flag > 0L) {
                view.setVisible(Boolean.TRUE, pageEle);
            } else {
                view.setVisible(Boolean.FALSE, pageEle);
            }
        } else if (isShow instanceof Integer) {
            int flag = (Integer) isShow;
            if (flag > 0) {
                view.setVisible(Boolean.TRUE, pageEle);
            } else {
                view.setVisible(Boolean.FALSE, pageEle);
            }
        } else if (isShow instanceof BigDecimal) {
            BigDecimal flag = (BigDecimal) isShow;
            if (flag.compareTo(BigDecimal.ZERO) > 0) {
                view.setVisible(Boolean.TRUE, pageEle);
            } else {
                view.setVisible(Boolean.FALSE, pageEle);
            }
        }
    }

    /**
     * 设置被推荐人的信息
     *
     * @param resumeInfo
     * @param dataModel
     */
    public static void setCanData(ResumeInfo resumeInfo, IDataModel dataModel) {
        // An empty resume clears the name, phone and email fields instead of leaving the previous
        // candidate's values.
        if (HRObjectUtils.isEmpty(resumeInfo)) {
            dataModel.setValue("name", null);
            dataModel.setValue("canphone", null);
            dataModel.setValue("canmail", null);
        } else {
            // The name is wrapped in a LocaleString because the field is set with a localized
            // value, while phone and email are set as plain values.
            dataModel.setValue("name",
                new LocaleString(resumeInfo.getName()));
            dataModel.setValue("canphone", resumeInfo.getPhone());
            dataModel.setValue("canmail", resumeInfo.getEmail());
        }
    }

    /**
     * 在地图上标记工作地点
     *
     * @param workAddrs 工作地点
     * @param mapCtl 地图控件
     * @param index 要标记的工作地点索引
     */
    public static DynamicObjectCollection markWorkAddrOnMap(DynamicObjectCollection workAddrs,
                                                            MapControl mapCtl,
                                                            int index) {
        // The full entry collection is logged before anything else, including when it is empty.
        LOGGER.info("工作地点数据：{}", workAddrs);
        // 没有工作地点时直接返回
        if (CollectionUtils.isEmpty(workAddrs)) {
            // A null or empty collection is returned as given, and the map is not touched.
            return workAddrs;
        }

        // 获取指定工作地点基础资料的经纬度
        DynamicObject selectedAddr = workAddrs.get(index).getDynamicObject("fbasedataid");
        LOGGER.info("选中的工作地点数据：{}", selectedAddr);
        BigDecimal lon = selectedAddr.getBigDecimal("longitude");
        BigDecimal lat = selectedAddr.getBigDecimal("latitude");

        // 经纬度均未设置时默认使用北京的经纬度（经度116.403963，纬度39.915119）
        if ("0E-10".equals(lon.toString())
            && "0E-10".equals(lat.toString())){
            // The check above compares string forms: a BigDecimal zero with scale 10 prints as
            // "0E-10", so only zeros at that scale match. Both coordinates must be zero; if only
            // one is, the stored values are used as they are.
            lon = BigDecimal.valueOf(116.403963);
            lat = BigDecimal.valueOf(39.915119);
        }

        MapSelectPointOption selectPoint = new MapSelectPointOption();
        selectPoint.setTitle(selectedAddr.getString("name"));
        // Coordinates go from BigDecimal to double through their string form, as the map option
        // takes doubles.
        selectPoint.setLng(Double.parseDouble(lon.toString()));
        selectPoint.setLat(Double.parseDouble(lat.toString()));
        selectPoint.setAddress(selectedAddr.getString("detailedaddr"));
        // The selected work address must have a city reference, since its name is read without a
        // null check.
        selectPoint.setCity(selectedAddr.getDynamicObject("city").getString("name"));
        mapCtl.selectPoint(selectPoint);

        // The collection passed in is returned as it was; only the map control's selected point
        // changes.
        return workAddrs;
    }


    /**
     * 生成工作地点前的定位图标
     *
     * @return 定位图标
     */
    public static VectorAp genAddrIcon(int number){
        // Builds a non-clickable font icon of size 22 whose key is ICON_POSITION plus the number,
        // so each address row gets its own key.
        VectorAp vector = new VectorAp();
        vector.setfontClass("kdfont kdfont-dizhidingwei");
        vector.setKey(ICON_POSITION+ number);
        vector.setFontSize(22);
        vector.setClickable(false);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft("10px");
        margin.setRight("5px");
        // A new, empty Style object is attached to the icon.
        vector.setStyle(style);
        return vector;
    }

    /**
     * 将过滤项转化为用工作地点的条件
     * @param qFilter qfilter
     * @param fieldName 工作地点字段Name
     * @return 过滤条件
     */
    public static QFilter getFilterByWorkAddr(QFilter qFilter,String fieldName){
        // Keeps the comparison and value of the incoming filter but moves them to fieldName; for
        // example, a filter "area = 5" with fieldName "city" becomes "city = 5" on work addresses.
        QFilter newFilter = new QFilter(fieldName, qFilter.getCP(), qFilter.getValue());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_workaddr");
        // Only ids are loaded; if no work address matches, the id list is empty and the returned
        // "in" condition uses that empty list.
        DynamicObject[] workAddrs = serviceHelper.query("id", newFilter.toArray());
        List<Long> workAddrIdList = Arrays.stream(workAddrs).map(wa -> wa.getLong("id")).collect(Collectors.toList());
        // The result matches records whose multi-valued workaddr field refers to one of the found
        // work-address ids.
        newFilter = new QFilter("workaddr.fbasedataid","in",workAddrIdList);
        return newFilter;
    }

    /**
     * 将某个过滤项转化为工作地点的具体条件
     * @param qFilters 全部过滤项
     * @param filterName 过滤项id
     * @param cityOrCountry 地级市或者区县字段名
     */
    public static void getFilterByArea(List<QFilter> qFilters,String filterName,String cityOrCountry){
        // Modifies the caller's list in place: the first filter whose property equals filterName
        // is replaced by its work-address form.
        Iterator<QFilter> iterator = qFilters.iterator();
        List<QFilter> newQFilters = new ArrayList<>();
        while (iterator.hasNext()){
            QFilter qFilter = iterator.next();
            String property = qFilter.getProperty();
            if(HRStringUtils.equals(filterName,property)){
                QFilter filterByWorkAddr = getFilterByWorkAddr(qFilter, cityOrCountry);
                newQFilters.add(filterByWorkAddr);
                // Removal goes through the iterator, and the loop stops at the first match, so any
                // later filter with the same property is left unchanged.
                iterator.remove();
                break;
            }
        }
        // The new filter is added only after iteration ends and is placed at the end of the list;
        // when nothing matched, the list is left unchanged.
        qFilters.addAll(newQFilters);
    }

    /**
     * 计算字数（中文、繁体等双字符）
     * @param inputStr 输入字符串
     * @return 字数
     */
    public static int getWordCount(String inputStr) {
        // Each character outside the range 0x00 to 0xff becomes two asterisks, so "ab中文" becomes
        // "ab****" and counts 6. inputStr must not be null.
        inputStr = inputStr.replaceAll(HZ_REGIX, "**");
        return inputStr.length();
    }


    public static String getRewardTpl(DynamicObject advertDetail){
        String sign = advertDetail.getString("rewardcurrency.sign");
        // Builds a format template with a "%s" placeholder for the amount, prefixed by the reward
        // currency sign when one is set, e.g. "$%s"; with no sign it is just "%s".
        String text = sign == null ? "%s" : (sign + "%s");
        // The label is loaded from resources under MODULE + "_0" and placed before the template.
        return ResManager.loadKDString("悬赏", MODULE + "_0", "tsc-tspr-business") + text;
    }

    public static String getRewardPointTpl(DynamicObject advertDetail){
        // The reward point value is appended directly to the localized label, with no placeholder.
        long rewardPoint = advertDetail.getLong("rewardpoint");
        return ResManager.loadKDString("积分", MODULE + "_2", "tsc-tspr-business") + rewardPoint;
    }

    public static String getSomeNum(){
        // Localized text loaded under MODULE + "_1", used as a count word where no exact number is
        // given.
        return ResManager.loadKDString("若干", MODULE + "_1", "tsc-tspr-business");
    }
}
