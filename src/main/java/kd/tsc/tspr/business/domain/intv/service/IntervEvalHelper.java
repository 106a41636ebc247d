/*
 * Builds the data behind the interview evaluation cards of one application. It joins evaluation
 * records with interview group rows into a DataSet ordered by interview time; the columns of those
 * rows are what getIntvevlMap and getOtherFields read. Those two methods turn each row into
 * display text in a caller-supplied String-to-Object map, resolving names from rounds,
 * arrangements, users, application tasks and administrative divisions. After an evaluation,
 * selectIntvByPk rereads one record into a map keyed by card field names plus an index suffix.
 * refreshPage writes that map into one card entry row and switches element visibility to match the
 * statuses.
 */
package kd.tsc.tspr.business.domain.intv.service;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDException;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.common.util.IntvDateUtil;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.common.enums.AppfileTaskStatusEnum;
import kd.tsc.tsrbs.common.enums.ApplicationAnswerEnum;
import kd.tsc.tsrbs.common.enums.EvalResultEnum;
import kd.tsc.tsrbs.common.enums.EvalStatusEnum;
import kd.tsc.tsrbs.common.enums.InterviewStatusEnum;
import kd.tsc.tsrbs.common.enums.IntvevlStatusEnum;
import kd.tsc.tsrbs.common.enums.SignStatusEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @desc 面试安排和进度服务
 */
public class IntervEvalHelper {

    /**
     * Shared logger for query and resource-release failures in the static methods below.
     */
    private static final Log logger = LogFactory.getLog(IntervEvalHelper.class);

    /**
     * Only static methods are offered; the private constructor prevents instances.
     */
    private IntervEvalHelper() {
    }

    /**
     * 从多维table查询面试评估记录entry
     */
    public static DataSet dbIntvevl(String applicationid, String className) {
        // Restricts the query to enabled evaluation records of one application; applicationid must
        // be a numeric string, or Long.valueOf throws NumberFormatException before any query runs.
        QFilter qFilter = QFilter.of("application = ? and enable = ?",
                new Object[]{Long.valueOf(applicationid), "1"});
        HRBaseServiceHelper intvevlHelper = new HRBaseServiceHelper("tspr_intvevl");
        // className is passed as the DataSet's algo key; intvgroup is selected because joinDataSet
        // uses it as the join key against the group rows.
        DataSet intvevlDataSet = intvevlHelper.queryDataSet(className,
                "id,intvgroup,round,interviewcontent,intvevlrslt,interviewstatus,interviewevaluationtime,argintv,resume,interviewer," +
                        "interviewevaluator,handlestatus", qFilter.toArray());
        return intvevlDataSet;
    }

    /**
     * 从多维table查询面试轮次entry
     */
    public static DataSet dbIntvgroupentry(String className) {
        HRBaseServiceHelper intvgroupHelper = ServiceHelperCache.getHrBaseServiceHelper("tspr_intvgroup");
        // No filter is applied, so every interview group row is read; id is aliased groupId so it
        // does not collide with the evaluation record's own id column after the join.
        DataSet intvgroupDataSet = intvgroupHelper.queryDataSet(className, "id as groupId,roundid,intvdate,intvstarttime,interviewlocation," +
                "interviewroom,admindivision");
        return intvgroupDataSet;
    }

    /**
     * 使用datacenter的分布式流计算引擎join
     */
    public static DataSet joinDataSet(String className, String applicationid) {
        DataSet intvevlDataSet = dbIntvevl(applicationid, className);
        DataSet intvgroupDataSet = dbIntvgroupentry(className);
        DataSet result = null;
        DataSet orderDataSet = null;
        try {
            // Inner join, so an evaluation whose intvgroup has no matching group row is dropped
            // from the result.
            JoinDataSet join = intvevlDataSet.join(intvgroupDataSet, JoinType.INNER);
            // The left array keeps evaluation columns and the right array group columns; the names
            // must match the aliases of the two source queries, groupId included.
            result = join.on("intvgroup", "groupId").select(
                    ("id,intvgroup,round,interviewcontent,intvevlrslt,interviewstatus," +
                            "interviewevaluationtime,argintv,resume,interviewer," +
                            "interviewevaluator,handlestatus").split(","),
                    ("groupId,roundid,intvdate,intvstarttime,interviewlocation," +
                            "interviewroom,admindivision").split(",")
            ).finish();
            // Latest interview date first, with ties broken by the latest start time, so the most
            // recent interview comes first.
            orderDataSet = result.orderBy(new String[]{"intvdate DESC", "intvstarttime DESC"});
        } catch (Exception e) {
            logger.error("方法名:{},应聘档案id:{},创建DataSet异常", "IntervEvalHelper.joinDataSet",
                    applicationid, e);
            // The failure is rethrown as KDException carrying the method name and application id,
            // after the finally block below has run.
            throw new KDException(e, IntvErrorCode.CREATE_DATASET_ERRORCODE, "IntervEvalHelper.joinDataSet",
                    applicationid, e.getMessage());
        } finally {
            // 释放资源
            if (orderDataSet == null) {
                // orderDataSet stays null only when the join or sort did not complete, and then
                // the intermediate DataSets are closed here; on success nothing is closed and the
                // caller owns the returned DataSet and must close it.
                try {
                    // Each close sits in its own try, so a failure on one still lets the others be
                    // closed; such failures are only logged.
                    Optional.ofNullable(result).ifPresent(rv -> rv.close());
                } catch (Exception e) {
                    logger.error("IntervEvalHelper.joinDataSet释放资源异常", e);
                }
                try {
                    Optional.ofNullable(intvevlDataSet).ifPresent(rv -> rv.close());
                } catch (Exception e) {
                    logger.error("IntervEvalHelper.joinDataSet释放资源异常", e);
                }
                try {
                    Optional.ofNullable(intvgroupDataSet).ifPresent(rv -> rv.close());
                } catch (Exception e) {
                    logger.error("IntervEvalHelper.joinDataSet释放资源异常", e);
                }
            }
        }
        return orderDataSet;
    }

    /**
     * 从外键dt中获取其他字段
     */
    public static void getOtherFields(Row next, Map<String, Object> resultMap, String applicationid) {
        /** 处理字段：intver 面试官*/
        Long interviewerID = next.getLong("interviewer");
        // The interviewer's name goes to key intver and the evaluation requester's to generpeople;
        // a key stays unset when no user name resolves.
        dbPersonName(interviewerID, resultMap, "intver");
        /** 处理字段：generpeople 评估请求*/
        Long interviewevaluatorId = next.getLong("interviewevaluator");
        dbPersonName(interviewevaluatorId, resultMap, "generpeople");
        /** 处理字段：intvtit 面试安排标题 & recrname 招聘环节 & appfiletask 前台选择后台面试安排信息所在的应聘任务*/
        Long argintvdId = next.getLong("argintv");
        // Fills intvtit, intvsts and recrname from the interview arrangement, then intvttype and
        // intvway from the round.
        dbArgintvd(argintvdId, resultMap);
        /** 处理字段：intvttype 面试主题 & intvway 面试方式 */
        Long roundId = next.getLong("round");
        dbRound(roundId, resultMap);
        // Takes the application task matching both this arrangement and this application; its id
        // is what refreshPage later reads back from the model as appfiletask.
        DynamicObject appFileTaskDt = queryAppFileTask(argintvdId, applicationid);
        resultMap.put("appfiletask", appFileTaskDt.getString("id"));
        // 前台应聘流程中的任务状态及标签展示
        String taskStatus = appFileTaskDt.getString("taskstatus");
        // Status codes are stored as display text through each enum's valuesOf, not as raw codes.
        resultMap.put("taskstatus", AppfileTaskStatusEnum.valuesOf(taskStatus));
        String signinstatus = appFileTaskDt.getString("signinstatus");
        resultMap.put("signinstatus", SignStatusEnum.valuesOf(signinstatus));
        String applicationAnswer = appFileTaskDt.getString("applicationanswer");
        // The answer label is a localized prefix followed directly by the answer's enum text, with
        // no separator.
        resultMap.put("applicationanswer", ResManager.loadKDString("候选人", "AppFileTask_1", "tsc-tsrbs-business")
                + ApplicationAnswerEnum.valuesOf(applicationAnswer));
        String intvevlstatus = appFileTaskDt.getString("intvevlstatus");
        resultMap.put("intvevlstatus", IntvevlStatusEnum.valuesOf(intvevlstatus));
        // 查询面试环节，轮次分录的面试评价信息
        HRBaseServiceHelper intvroundServiceHelper = new HRBaseServiceHelper("tspr_intvround");
        QFilter entryIdFilter = new QFilter("roundid", "=", roundId);
        // Reads the evaluation setting of the first round entry whose roundid equals this record's
        // round, and stores its id as a string.
        DynamicObject intvRoundDt = intvroundServiceHelper.queryOriginalCollection("interviewevl", entryIdFilter.toArray()).get(0);
        resultMap.put("interviewevl", String.valueOf(intvRoundDt.getLong("interviewevl")));
        // 多维表id(用于后台在更新时取数)
        Long intevId = next.getLong("id");
        // The evaluation row id is kept as text, the same form the pkId parameters of the select
        // methods parse with Long.parseLong.
        resultMap.put("intervpk", String.valueOf(intevId));
        //加入从应聘任务那关联拿出来
        DynamicObject appfileTask = IntvAppfileTaskHelper.getInstance().queryAppTaskInfo(appFileTaskDt.getLong("id"));
        DynamicObjectCollection refuseCouseDtCollection = appfileTask.getDynamicObjectCollection("recrursn");
        // With no selected reason the method ends here, so recrursn is never put, even when a
        // free-text cause exists.
        if (CollectionUtils.isEmpty(refuseCouseDtCollection)) {
            return;
        }

        // 拿到下拉的展示文本,通过getDynamicObject再getString('name')
        StringBuilder stringBuilder = new StringBuilder();
        // Each reason becomes '：' + name + ','; for example, reasons A and B give "：A,：B,", and
        // the trailing comma is then cut to leave "：A,：B". The collection is non-empty here, so
        // the cut never meets an empty string.
        for (DynamicObject refuseCouseDt : refuseCouseDtCollection) {
            stringBuilder.append('：');
            stringBuilder.append(refuseCouseDt.getDynamicObject("fbasedataid").getString("name"));
            stringBuilder.append(',');
        }
        String refuseCouse = stringBuilder.toString();
        refuseCouse = refuseCouse.substring(0, refuseCouse.length() - 1);
        // 拿到输入框中的文本
        String refuseCouseSpecific = appFileTaskDt.getString("refusalcause");
        // 只有候选人回答不出席才会展示原因的字段
        if (HRStringUtils.equals(applicationAnswer, ApplicationAnswerEnum.NOT_ANTICIPATE.getCode())) {
            if (HRStringUtils.isEmpty(refuseCouseSpecific)) {
                resultMap.put("recrursn", refuseCouse);
            } else {
                resultMap.put("recrursn", refuseCouse.concat(",").concat(refuseCouseSpecific));
            }
        }
    }

    /**
     * 封装当前面试结果
     */
    public static void getIntvevlMap(Row next, Map<String, Object> resultMap) {
        // 处理字段：invtevlsts 评估状态
        String interviewstatus = next.getString("interviewstatus");
        // invtevlsts first takes the display text of interviewstatus.
        resultMap.put("invtevlsts", EvalStatusEnum.valuesOf(interviewstatus));
        // 处理字段：handlestatus
        String handlestatus = next.getString("handlestatus");
        resultMap.put("handlestatus", handlestatus);
        // A handlestatus of "A" replaces that with the N_EVAL value, whatever interviewstatus
        // says.
        if (HRStringUtils.equals(handlestatus, "A")) {
            resultMap.put("invtevlsts", EvalStatusEnum.N_EVAL.getValue());
        }
        // 处理字段：intvcontent 面试评价
        String interviewcontent = next.getString("interviewcontent");
        resultMap.put("intvcontent", interviewcontent);
        // 处理字段：intvevlrslt 面试建议
        String intvevlrslt = next.getString("intvevlrslt");
        resultMap.put("intvevlrslt", EvalResultEnum.valuesOf(intvevlrslt));
        // 处理字段：intvevltime 面试评价时间
        Date interviewevaluationtime = next.getDate("interviewevaluationtime");
        // intvevltime is put only when an evaluation time exists.
        Optional.ofNullable(interviewevaluationtime).ifPresent(td -> {
            String evalTime = IntvDateUtil.getDate2Str("yyyy-MM-dd HH:mm:ss", interviewevaluationtime);
            resultMap.put("intvevltime", evalTime);
        });
        // 处理字段：intvtime 面试时间
        Date intvdate = next.getDate("intvdate");
        Long intvstarttime = next.getLong("intvstarttime");
        // intvtime needs both a date and a non-negative start time; otherwise the key is not put.
        Optional.ofNullable(intvdate).ifPresent(dt -> {
            String date2Str = IntvDateUtil.getDate2Str("yyyy-MM-dd", dt);
            Optional.ofNullable(intvstarttime).filter(time -> time >= 0).ifPresent(aLong -> {
                // intvstarttime is seconds since midnight: 34200 becomes 09:30:00, giving
                // "yyyy-MM-dd 09:30:00". ofSecondOfDay accepts 0 to 86399 and throws
                // DateTimeException above that.
                String intvTime = LocalTime.ofSecondOfDay(aLong).format(
                        DateTimeFormatter.ISO_TIME);
                resultMap.put("intvtime", date2Str + " " + intvTime);
            });
        });
    }

    /**
     * 面试轮次
     */
    public static void dbRound(Long roundId, Map<String, Object> resultMap) {
        HRBaseServiceHelper roundHelper = ServiceHelperCache.getHrBaseServiceHelper("tspr_intvround");
        DynamicObject round = null;
        try {
            // Lookup errors are rethrown as KDException with NULL_DATA_ERRORCODE and the round id.
            round = roundHelper.queryOne(roundId);
        } catch (Exception e) {
            logger.error("data not found", e);
            throw new KDException(e, IntvErrorCode.NULL_DATA_ERRORCODE, "IntervEvalHelper.dbRound",
                    "roundID:" + roundId, e.getMessage());
        }

        // A round that is not found adds nothing; each of intvttype and intvway is put only when
        // its base-data reference and that reference's name are both present.
        Optional<DynamicObject> OptRound = Optional.ofNullable(round);
        OptRound.map(tv -> tv.getDynamicObject("interviewtheme")).map(cv -> cv.getString("name"))
                .ifPresent(vv -> resultMap.put("intvttype", vv));

        OptRound.map(tv -> tv.getDynamicObject("interviewmethod")).map(cv -> cv.getString("name"))
                .ifPresent(vv -> resultMap.put("intvway", vv));

    }

    /**
     * 面试安排表单及招聘环节
     */
    public static void dbArgintvd(Long argintvdId, Map<String, Object> resultMap) {
        HRBaseServiceHelper argintvHelper = ServiceHelperCache.getHrBaseServiceHelper("tspr_argintv");
        DynamicObject argintv;
        try {
            argintv = argintvHelper.queryOne(argintvdId);
        } catch (Exception e) {
            logger.error("data not found", e);
            throw new KDException(e, IntvErrorCode.NULL_DATA_ERRORCODE, "IntervEvalHelper.dbRound",
                    "argintvdId:" + argintvdId, e.getMessage());
        }
        // A missing arrangement leaves all three keys unset; recrname is the name of the
        // referenced recruitment stage.
        Optional.ofNullable(argintv).ifPresent(arg -> {
            String recruName = arg.getString("recruitmentstage.name");
            String interviewtitle = arg.getString("interviewtitle");
            resultMap.put("intvtit", interviewtitle);
            String interstatus = arg.getString("interviewstatus");
            resultMap.put("intvsts", getInterviewStatusText(interstatus));
            resultMap.put("recrname", recruName);
        });
    }

    /**
     * Maps an arrangement status code to text; code "A" gets a localized in-progress label in
     * place of the enum's own text. interstatus must not be null, since equals is called on it.
     */
    private static String getInterviewStatusText(String interstatus) {
        String resStatusText = InterviewStatusEnum.valuesOf(interstatus);
        if (interstatus.equals("A")) {
            resStatusText = ResManager.loadKDString("进行中", "InterStatus", "tsc-tspr-business");
        }
        return resStatusText;
    }

    /**
     * 人员名称
     */
    public static void dbPersonName(Long personID, Map<String, Object> resultMap, String flag) {
        String userName = getUserNameById(personID);
        // flag is the map key to fill; nothing is put when no name resolves.
        Optional.ofNullable(userName).ifPresent(un -> resultMap.put(flag, userName));
    }

    /**
     * Asks the user service for one user's name field and converts it to the current-locale
     * string; returns null when the service gives null or an empty list.
     */
    public static String getUserNameById(Long userId) {
        List<Long> userIds = new ArrayList<>(1);
        userIds.add(userId);
        List<Map<String, Object>> userInfoList = UserServiceHelper.get(userIds, new String[]{"name"}, null);
        String nameLocaleStr = Optional.ofNullable(userInfoList)
                .filter(ur -> !ur.isEmpty())
                .map(map -> map.get(0))
                .map(value -> value.get("name"))
                .map(OrmLocaleValue::getLocaleValue).orElse(null);
        return nameLocaleStr;
    }

    public static String getCurrentUserName() {
        long currentUserId = UserServiceHelper.getCurrentUserId();
        return getUserNameById(currentUserId);
    }

    /**
     * 以当前登录人姓名为参数格式化i18n文本
     */
    public static String geti18nStr(String str) {
        // The resource text is the format string, with "%s" as its default, so untranslated it
        // returns str unchanged while a translation can wrap str in other words; Locale.ROOT keeps
        // formatting independent of the default locale.
        String formatText = ResManager.loadKDString("%s", "IntvTemplatePlugin_1", "tsc-tsrbs-formplugin");
        return String.format(Locale.ROOT, formatText, str);
    }

    /**
     * 面试地址，面试间编号,地点id
     */
    public static void dbGroup(Long groupId, Map<String, Object> resultMap) {
        HRBaseServiceHelper groupHelper = ServiceHelperCache.getHrBaseServiceHelper("tspr_intvgroup");
        DynamicObject intvgroup;
        try {
            // Lookup errors are handled as in dbRound, with the group id in the message.
            intvgroup = groupHelper.queryOne(groupId);
        } catch (Exception e) {
            logger.error("data not found", e);
            throw new KDException(e, IntvErrorCode.NULL_DATA_ERRORCODE, "IntervEvalHelper.dbRound",
                    "groupId:" + groupId, e.getMessage());
        }

        // A missing group leaves intvaddress, intvroom, addressname and intvervedioaddress unset;
        // addressname is the region text built by getAdminDivisionName.
        Optional.ofNullable(intvgroup).ifPresent(itv -> {
            String interviewlocation = itv.getString("interviewlocation");
            String interviewroom = itv.getString("interviewroom");
            String admindivision = itv.getString("admindivision");
            String admindivisionName = getAdminDivisionName(admindivision);
            String vedioAddress = itv.getString("intvervedioaddress");
            resultMap.put("intvaddress", interviewlocation); //面试地址
            resultMap.put("intvroom", interviewroom);    //面试间编号
            resultMap.put("addressname", admindivisionName);    //地点
            resultMap.put("intvervedioaddress", vedioAddress);    //面试视频
        });
    }

    /**
     * 根据地点id查询地点名称，地点新增了隶属关系
     */
    public static String getAdminDivisionName(String adminId) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("bd_admindivision");
        // An empty or null id returns null; a non-numeric id makes Long.parseLong throw
        // NumberFormatException.
        if (HRStringUtils.isEmpty(adminId)) {
            return null;
        }
        QFilter filter = new QFilter("id", "=", Long.parseLong(adminId));
        // Loads the division together with its parent and grandparent names in one query.
        DynamicObject dynamicObject = helper.queryOriginalOne("id," +
                        "name," +
                        "fullname," +
                        "basedatafield.name," +
                        "parent.name," +
                        "parent.basedatafield.name," +
                        "parent.parent.name," +
                        "parent.parent.basedatafield.name"
                , filter);

        StringBuilder builder = new StringBuilder();
        // Names are joined as grandparent, parent, self with no separator, and missing levels
        // become "". For example, X, Y, Z gives "XYZ", and a top-level division Z gives "Z". An id
        // with no record yields an empty string, not null.
        Optional.ofNullable(dynamicObject).ifPresent(dy -> {
            String oneName = dy.getString("parent.parent.name");
            String twoName = dy.getString("parent.name");
            String threeName = dy.getString("name");
            oneName = Optional.ofNullable(oneName).orElse("");
            twoName = Optional.ofNullable(twoName).orElse("");
            threeName = Optional.ofNullable(threeName).orElse("");
            builder.append(oneName);
            builder.append(twoName);
            builder.append(threeName);
        });
        return builder.toString();
    }

    /**
     * 根据应聘档案查询当前节点
     */
    public static String dbDAName(String applicationid) {
        ArgIntvHelper helper = new ArgIntvHelper();
        // Looks up the application's current recruitment stage (applicationid must be numeric);
        // its name fills the localized "%s环节" pattern, so stage name N becomes "N环节".
        DynamicObject dynamicObject = helper.getRecrustgByAppFileId(Long.parseLong(applicationid));
        String dAName = dynamicObject.getString("name");
        String formatText = ResManager.loadKDString("%s环节", "IntvTemplatePlugin_9", "tsc-tsrbs-formplugin");
        return String.format(Locale.ROOT, formatText, dAName);
    }

    /**
     * 校验卡片列表的数据校验的通过状态
     */
    public static Pair<Boolean, Boolean> selectIntvStateByPk(String pkId) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tspr_intvevl");
        // Reads only the two status fields of one evaluation record.
        DynamicObject dynamicObject = helper.queryOne("handlestatus, interviewstatus",
                Long.valueOf(Long.parseLong(pkId)));
        // Left is true only when handlestatus is "A", and right only when interviewstatus is "A";
        // a missing record or null field gives false.
        Boolean leftFlag = Optional.ofNullable(dynamicObject).map(dy -> dy.getString("handlestatus"))
                .map(
                        val -> val.equals("A")
                ).orElse(Boolean.FALSE);
        Boolean rightFlag = Optional.ofNullable(dynamicObject).map(dy -> dy.getString("interviewstatus"))
                .map(
                        val -> val.equals("A")
                ).orElse(Boolean.FALSE);
        return Pair.of(leftFlag, rightFlag);
    }

    /**
     * 返回查询正则后的结果让视图上显示
     */
    public static Map<String, Object> selectIntvByPk(String pkId, String intvIndex) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tspr_intvevl");
        // The record's fields are read directly, so the pkId must name an existing evaluation.
        DynamicObject dynamicObject = helper.queryOne(Long.valueOf(Long.parseLong(pkId)));
        Object evlCont = dynamicObject.getString("interviewcontent");
        String intvRslt = dynamicObject.getString("intvevlrslt");
        Date time = dynamicObject.getDate("interviewevaluationtime");
        String evalTime = IntvDateUtil.getDate2Str("yyyy-MM-dd HH:mm:ss", time);
        String interviewstatus = dynamicObject.getString("interviewstatus");

        // 从面试安排里查询面试状态
        Long argId = dynamicObject.getDynamicObject("argintv").getLong("id");
        DynamicObject argDy = ArgIntvHelper.selectById(argId, "tspr_argintv");
        String intvsts = argDy.getString("interviewstatus");
        // generpeople shows the current user's name passed through the i18n format, not the
        // evaluator stored on the record.
        String formatInfo = geti18nStr(getCurrentUserName());

        Map<String, Object> resultMap = new HashMap<>(16);
        // 面试完刷新后填入请求评估人，评估内容，评估结果，评估状态到视图上,其他为默认
        resultMap.put("intvcontent" + intvIndex, evlCont);
        resultMap.put("invtevlsts" + intvIndex, EvalStatusEnum.valuesOf(interviewstatus));
        resultMap.put("intvsts", InterviewStatusEnum.valuesOf(intvsts));
        resultMap.put("intvevltime" + intvIndex, evalTime);
        resultMap.put("intvevlrslt" + intvIndex, EvalResultEnum.valuesOf(intvRslt));
        resultMap.put("generpeople" + intvIndex, formatInfo);
        return resultMap;
    }

    /**
     * 刷新卡片话
     */
    public static void refreshPage(CardEntry cardEntry, IDataModel dataModel, int currentIndex, Map<String, Object> resultMap, String intvIndex) {
        // For the row at currentIndex, hides the instead, undo and urge buttons and shows the
        // result, content, panel, view and time elements.
        cardEntry.setChildVisible(false, currentIndex, new String[]{
                "insteadbutton" + intvIndex, "uninsteadbutton" + intvIndex, "urgebutton" + intvIndex});
        cardEntry.setChildVisible(true, currentIndex, new String[]{
                "intvevlrslt" + intvIndex, "intvcontent" + intvIndex,
                "cardentryflexpanelap5" + intvIndex, "viewbtn" + intvIndex, "intvevltime" + intvIndex});
        // 改变任务状态
        Long appFileTaskId = Long.valueOf(dataModel.getValue("appfiletask").toString());
        DynamicObject appFileTaskDT = queryAppFileTask(appFileTaskId);
        String taskStatus = appFileTaskDT.getString("taskstatus");
        String intvevlstatus = appFileTaskDT.getString("intvevlstatus");
        // A completed task swaps the taskstatus and combofield display for intvevlstatus, filled
        // with the evaluation status text; otherwise taskstatus is shown and intvevlstatus hidden.
        if (HRStringUtils.equals(taskStatus, AppfileTaskStatusEnum.ALREADY_COMPLETE.getCode())) {
            cardEntry.setChildVisible(false, currentIndex, new String[]{"taskstatus"});
            cardEntry.setChildVisible(false, currentIndex, new String[]{"combofield"});
            cardEntry.setChildVisible(true, currentIndex, new String[]{"intvevlstatus"});
            dataModel.setValue("intvevlstatus", IntvevlStatusEnum.valuesOf(intvevlstatus), currentIndex);
        } else {
            cardEntry.setChildVisible(true, currentIndex, new String[]{"taskstatus"});
            cardEntry.setChildVisible(false, currentIndex, new String[]{"intvevlstatus"});
        }
        // Every entry is written to the model row; keys are matched by substring, so
        // "invtevlsts"+intvIndex and "intvevlrslt"+intvIndex each reach their branch. For the
        // status, GENEREVAL reveals requester, label and content fields and hides the status
        // field, while Y_EVAL shows content and time and hides the buttons and status field; other
        // values only set data.
        resultMap.forEach((key, value) -> {
            dataModel.setValue(key, value, currentIndex);
            if (key.contains("invtevlsts")) {
                if (EvalStatusEnum.GENEREVAL.getValue().equals(value)) {
                    cardEntry.setChildVisible(true, currentIndex, new String[]{
                            "generpeople" + intvIndex, "letlabel" + intvIndex,
                            "insteval" + intvIndex, "intvcontent" + intvIndex, "intvevltime" + intvIndex});
                    cardEntry.setChildVisible(false, currentIndex, new String[]{"invtevlsts" + intvIndex});
                } else if (EvalStatusEnum.Y_EVAL.getValue().equals(value)) {
                    cardEntry.setChildVisible(true, currentIndex, new String[]{
                            "intvcontent" + intvIndex, "intvevltime" + intvIndex});
                    cardEntry.setChildVisible(false, currentIndex, new String[]{
                            "insteadbutton" + intvIndex, "uninsteadbutton" + intvIndex, "invtevlsts" + intvIndex});
                }

            } else if (key.contains("intvevlrslt")) {
                // The result value decides which one of the result, pass and wait elements is
                // visible.
                IntervEvalHelper.setIntvevlrsltShow(cardEntry, currentIndex, String.valueOf(value), intvIndex);
            }
        });
    }


    /**
     * db操作待定
     */
    public static void db(List<Map<String, Object>> mapList) {
    }

    /**
     * 查询面试安排信息所在的应聘任务
     */
    private static DynamicObject queryAppFileTask(Long argintvdId, String applicationId) {
        // Both filters apply together and the first matching task is returned; if no task matches
        // the pair, indexing [0] throws ArrayIndexOutOfBoundsException.
        HRBaseServiceHelper taskServiceHelper = new HRBaseServiceHelper("tspr_appfiletask");
        QFilter argintvdIdFilter = new QFilter("argintv", "=", argintvdId);
        QFilter applicationIdFilter = new QFilter("application", "=", Long.valueOf(applicationId));
        String selecPropertities = "id,taskstatus,signinstatus,applicationanswer,applicationanswerh,recrursn,intvevlstatus,refusalcause";
        return taskServiceHelper.query(selecPropertities, new QFilter[]{
                argintvdIdFilter, applicationIdFilter})[0];
    }

    /**
     * 查询面试安排信息所在的应聘任务
     */
    public static DynamicObject queryAppFileTask(Long appFileTaskId) {
        HRBaseServiceHelper taskServiceHelper = new HRBaseServiceHelper("tspr_appfiletask");
        // Loads the whole task object by primary key.
        return taskServiceHelper.loadSingle(appFileTaskId);
    }

    /**
     * 查询面试安排信息所在的应聘任务
     */
    public static DynamicObject[] queryAppFileTask(List<Long> appFileTaskIds) {
        HRBaseServiceHelper taskServiceHelper = new HRBaseServiceHelper("tspr_appfiletask");
        // Batch form: one query with an "in" filter returns argintv, application, taskstatus and
        // intvevlstatus for each id found.
        QFilter appFileTaskIdFilter = new QFilter("id", "in", appFileTaskIds);
        return taskServiceHelper.query("argintv, application, taskstatus, intvevlstatus", new QFilter[]{appFileTaskIdFilter});
    }

    /**
     * 面试评价显示元素的切换, 参数entryIndex是当前触发控件所在Entry的行号
     */
    public static void setIntvevlrsltShow(CardEntry cardEntry, int entryIndex, String intvevlrslt, String intvIndex) {
        // At most one of the three elements ends up visible: N_EVAL shows the result field, Y_EVAL
        // shows pass and GENEREVAL shows wait. Any other value leaves visibility unchanged.
        if (HRStringUtils.equals(intvevlrslt, EvalResultEnum.N_EVAL.getValue())) {
            cardEntry.setChildVisible(true, entryIndex, new String[]{
                    "intvevlrslt" + intvIndex,
            });
            cardEntry.setChildVisible(false, entryIndex, new String[]{
                    "pass" + intvIndex,
            });
            cardEntry.setChildVisible(false, entryIndex, new String[]{
                    "wait" + intvIndex,
            });
        } else if (HRStringUtils.equals(intvevlrslt, EvalResultEnum.Y_EVAL.getValue())) {
            cardEntry.setChildVisible(false, entryIndex, new String[]{
                    "intvevlrslt" + intvIndex,
            });
            cardEntry.setChildVisible(true, entryIndex, new String[]{
                    "pass" + intvIndex,
            });
            cardEntry.setChildVisible(false, entryIndex, new String[]{
                    "wait" + intvIndex,
            });
        } else if (HRStringUtils.equals(intvevlrslt, EvalResultEnum.GENEREVAL.getValue())) {
            cardEntry.setChildVisible(false, entryIndex, new String[]{
                    "intvevlrslt" + intvIndex,
            });
            cardEntry.setChildVisible(false, entryIndex, new String[]{
                    "pass" + intvIndex,
            });
            cardEntry.setChildVisible(true, entryIndex, new String[]{
                    "wait" + intvIndex,
            });
        }
    }


}
