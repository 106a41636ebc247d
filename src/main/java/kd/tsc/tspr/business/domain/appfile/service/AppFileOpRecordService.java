/*
 * Turns recruitment-file operations into operation-record messages and publishes them to the
 * operation-record message queue. A caller passes a role name, an operation code, file ids and
 * optional parameters to sendOpRecord on the shared instance. That call looks up the builder
 * registered for the operation code. The builder loads the files, fills one message per file with
 * the operator, target, time and a formatted description, and returns the list for publishing. The
 * operation-to-builder map is filled once during class initialization and only read after that.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordChangeModel;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

public class AppFileOpRecordService {

    private static final Log LOG = LogFactory.getLog(AppFileOpRecordService.class);

    /**
     * Static fields initialize in textual order, so this constructor call, together with every
     * instance field initializer including the method-reference builders below, finishes before
     * the static block reads those builders.
     */
    private static final AppFileOpRecordService INSTANCE = new AppFileOpRecordService();

    /**
     * Maps each supported operation code to the builder for its messages. The static block is the
     * only place that writes to it, so lookups after class loading only read it.
     */
    private final Map<OpDefEnum, OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>>> consumerMap = Maps.newHashMap();

    static {
        // Registers one builder per operation. A code left out here is silently ignored by
        // sendOpRecord, so a new operation needs both a builder field and an entry here.
        INSTANCE.consumerMap.put(OpDefEnum.CHANG_LINK_STATUS, INSTANCE.changeStageOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.ELIMINATE, INSTANCE.eliminateOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.RECOVERY, INSTANCE.recoverOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.SWITCH_POSITION, INSTANCE.tpOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.CREATE, INSTANCE.createOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_REC_INITIATE, INSTANCE.hireRecommendOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_JOB_RANK_INIT, INSTANCE.hireStartRkOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_JOB_RANK_INITSING, INSTANCE.hireRkOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_SALARY, INSTANCE.hireSalOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_APPROVAL, INSTANCE.hireApprovalOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.UPDATE, INSTANCE.updateRsmOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_SALARY_TASK, INSTANCE.hireInitSalOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.LOCK, INSTANCE.lockOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.UNLOCK, INSTANCE.unLockOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.INTVI_UPDATE_RSM, INSTANCE.inviteUpdateRsmOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.SAVE_TALENT, INSTANCE.saveTalentOpRecordParser);
        INSTANCE.consumerMap.put(OpDefEnum.PRINT_APPFILE, INSTANCE.downPrintOpRecordParser);
    }

    /**
     * All callers share one instance, and with it the single builder map.
     */
    public static AppFileOpRecordService getInstance(){
        return INSTANCE;
    }

    /**
     * If no builder is registered for the code, nothing is built or sent, and a null code behaves
     * the same way because a HashMap lookup with a null key just returns null. If the builder
     * returns an empty list, that empty list is still handed to the queue sender.
     */
    public void sendOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params){
        LOG.info("sendOpRecord.params：{},{},{},{}",roleName,opDefEnum,appFileIdList,params);
        OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> opRecConsumer = consumerMap.get(opDefEnum);
        if(null != opRecConsumer){
            List<OprecordMessageModel> msgList = opRecConsumer.getOpRecordList(roleName, opDefEnum, appFileIdList, params);
            sendOpRecordMQ(msgList);
        }
    }

    /**
     * Private so that the static INSTANCE is the only object, which keeps the map and its builders
     * single.
     */
    private AppFileOpRecordService() {
    }

    /**
     * Four-argument function type shared by every builder, so that each one fits the same map
     * value type whether it reads the parameters or ignores them.
     */
    @FunctionalInterface
    private interface OpRecordFunction<A, B, C, D>{
        // A roleName、B opDefEnum、C appFileIdList、D params
        List<OprecordMessageModel> getOpRecordList(A roleName, B opDefEnum, C appFileIdList, D params);
    }

    /**
     * Shared formatter for descriptions that take five arguments. It passes operator role,
     * operator name, position name, target role and target name in that order, so the pattern from
     * the resource helper must use that positional order. A pattern with more placeholders than
     * this would fail at String.format.
     */
    private List<OprecordMessageModel> getOprecordMessageModels(String roleName, OpDefEnum opDefEnum, DynamicObject[] appFiles, String descFmt) {
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
        for(DynamicObject appFile : appFiles){
            OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile);
            String oprText = String.format(descFmt, message.getOperatorrole(), message.getOperatorname(),
                    appFile.getString("position.name"), message.getBizobjrole(), message.getBizobjname());
            message.setOprtext(oprText);
            msgList.add(message);
        }
        return msgList;
    }

    /**
     * Convenience overload that loads the files with only name and position selected, so formats
     * that need other fields cannot use it.
     */
    private List<OprecordMessageModel> getOprecordMessageModels(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, String descFmt) {
        DynamicObject[] appFiles = getAppFiles(appFileIdList);
        return getOprecordMessageModels(roleName, opDefEnum, appFiles, descFmt);
    }

    /**
     * Fills the fields every message shares: the fixed business entity key, the current user as
     * operator, the file id and name as the target, and a fixed candidate role label. The
     * timestamp comes from the clock at build time, so messages in one batch can differ slightly.
     */
    private OprecordMessageModel getOpRecordMessageModel(String roleName, OpDefEnum opDefEnum, DynamicObject appFile) {
        OprecordMessageModel message = new OprecordMessageModel();
        message.setBizentry("tspr_appfile");
        message.setOperatorrole(roleName);
        message.setOperator(TSCRequestContext.getUserId());
        message.setOperatorname(RequestContext.get().getUserName());
        message.setBizobj(appFile.getLong("id"));
        message.setBizobjrole("候选人");
        message.setBizobjname(appFile.getString("name"));
        message.setOptime(HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        // The operation number is the code of the operation this builder was reached for.
        // updateRsmOpRecord sets it again later.
        message.setOpnumber(opDefEnum.getCode());
        return message;
    }

    /**
     * Only KDException is caught and logged, so a failed publish does not undo the caller's
     * business operation. Any other runtime exception still propagates to the caller.
     */
    private void sendOpRecordMQ(List<OprecordMessageModel> msgList) {
        LOG.info("sendOpRecordMQ.msgList：{}",msgList);
        try{
            OprecordMQ.sendOpRecordChangeMessage(msgList);
        }catch (KDException ex){
            LOG.error("OprecordMQ.sendOpRecordChangeMessage.error:", ex);
        }
    }

    /**
     * changeStageOp
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> changeStageOpRecordParser = this::changeStageOpRecord;

    /**
     * eliminateOp
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> eliminateOpRecordParser = this::eliminateOpRecord;

    /**
     * recoverOp
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> recoverOpRecordParser = this::recoverOpRecord;

    /**
     * tpOp
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> tpOpRecordParser = this::tpOpRecord;

    /**
     * createOp
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> createOpRecordParser = this::createOpRecord;

    /**
     * hireRecommendOp
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> hireRecommendOpRecordParser = this::hireRecommendOpRecord;

    /**
     * hireStartRkOp
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> hireStartRkOpRecordParser = this::hireJobStartRkOpRecord;

    /**
     * hireRkOp
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> hireRkOpRecordParser = this::hireJobRkOpRecord;

    /**
     * hireSalOp
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> hireSalOpRecordParser = this::hireSalOpRecord;

    /**
     * hireApprovalOp
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> hireApprovalOpRecordParser = this::hireApprovalOpRecord;

    /**
     * updateRsmOp
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> updateRsmOpRecordParser = this::updateRsmOpRecord;

    /**
     * hireInitSalOp
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> hireInitSalOpRecordParser = this::hireInitSalOpRecord;

    /**
     * lockOp
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> lockOpRecordParser = this::lockOpRecord;

    /**
     * unLockOp
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> unLockOpRecordParser = this::unLockOpRecord;

    /**
     * 联系方式直通车-更新简历记录操作记录
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> inviteUpdateRsmOpRecordParser = this::inviteUpdateRsmOpRecord;

    /**
     * 简历入人才库
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> saveTalentOpRecordParser = this::saveTalentOpRecord;

    /**
     * 下载打印操作记录
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> downPrintOpRecordParser = this::downPrintOpRecord;

    /**
     * Stage-change descriptions also need the current recruitment stage and status names. For that
     * reason this builder runs its own query with those two extra fields instead of using
     * getAppFiles.
     */
    private List<OprecordMessageModel> changeStageOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params) {
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFileIdList.size());
        String stgName = "recrustg.name";
        String statName = "recrustat.name";
        String selectProps = TSCBaseUtils.getSelectPropertiesString(new String[]{"name", "position", stgName, statName});
        DynamicObject[] appFiles = AppFileHelper.queryAppFiles(appFileIdList, selectProps);
        for(DynamicObject appFile : appFiles){
            OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile);
            // Seven format arguments: the five used by the shared formatter, then the stage name
            // and the status name, in that order.
            String oprText = String.format(AppFileResManagerHelper.getChangeStatusOpRecordDesc(),
                    message.getOperatorrole(), message.getOperatorname(), appFile.getString("position.name"),
                    message.getBizobjrole(), message.getBizobjname(), appFile.getString(stgName),appFile.getString(statName));
            message.setOprtext(oprText);
            msgList.add(message);
        }
        return msgList;
    }

    /**
     * The builders that follow differ only in which description pattern they fetch. They all
     * format with the five shared arguments and ignore params.
     */
    private List<OprecordMessageModel> eliminateOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params) {
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList,
                AppFileResManagerHelper.getEliminateOpRecordDesc());
    }

    private List<OprecordMessageModel> recoverOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params) {
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList,
                AppFileResManagerHelper.getRecoverOpRecordDesc());
    }

    /**
     * The text stored under the SWITCH_POSITION code in params is appended after the pattern
     * before formatting. It therefore becomes part of the format string itself rather than a
     * format argument.
     */
    private List<OprecordMessageModel> tpOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getTranPosOpRecordDesc();
        if(null != params){
            return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt +params.get(OpDefEnum.SWITCH_POSITION.getCode()));
        }
        // Without params, no file is queried and an empty list is returned, so nothing is recorded
        // for the switch.
        return Lists.newArrayList();
    }

    /**
     * Creation descriptions use only three arguments, target role, target name and position name,
     * and leave out the operator.
     */
    private List<OprecordMessageModel> createOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params) {
        DynamicObject[] appFiles = getAppFiles(appFileIdList);
        String descFmt = AppFileResManagerHelper.getCreateOpRecordDesc();
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
        for(DynamicObject appFile : appFiles){
            OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile);
            String oprText = String.format(descFmt,
                    message.getBizobjrole(), message.getBizobjname(), appFile.getString("position.name"));
            message.setOprtext(oprText);
            msgList.add(message);
        }
        return msgList;
    }

    /**
     * params here is keyed by file id as text. Each value is a list of field-change maps for that
     * file, and it is attached to that file's message as structured change records.
     */
    private List<OprecordMessageModel> updateRsmOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getUpdateRsmOpRecordDesc();
        List<OprecordMessageModel> oprecordMessageModels = getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
        if(null != params){
            for(OprecordMessageModel oprecordMessageModel : oprecordMessageModels){
                // simple比較需要先全部轉為String
                Object changeListObj = params.get(String.valueOf(oprecordMessageModel.getBizobj()));
                // A missing or non-list entry leaves that file's message without changes, while
                // the other files are still processed.
                if(!(changeListObj instanceof List)){
                    continue;
                }
                @SuppressWarnings("unchecked")
                List<Map<String, String>> changeList = (List<Map<String, String>>) changeListObj;
                // An empty change list also leaves the message as it was: no change records are
                // attached and the operation number is not rewritten.
                if(!changeList.isEmpty()){
                    oprecordMessageModel.setOpnumber(OpDefEnum.UPDATE.getCode());
                    List<OprecordChangeModel> changeModelList = getRsmKeyFieldChangeList(changeList);
                    oprecordMessageModel.setChangeList(changeModelList);
                }
            }
        }
        return oprecordMessageModels;
    }

    /**
     * Each change map must carry the keys fieldkey, fieldname, newvalue and oldvalue. A missing
     * key leaves the matching model field null.
     */
    private List<OprecordChangeModel> getRsmKeyFieldChangeList(List<Map<String, String>> changeList) {
        List<OprecordChangeModel> changeModelList = Lists.newArrayListWithCapacity(changeList.size());
        for(Map<String, String> changeInfo : changeList){
            OprecordChangeModel changeModel = new OprecordChangeModel();
            changeModel.setFieldkey(changeInfo.get("fieldkey"));
            changeModel.setFieldname(changeInfo.get("fieldname"));
            changeModel.setNewvalue(changeInfo.get("newvalue"));
            // The old value is read from the key oldvalue but stored as the original value.
            changeModel.setOriginalvalue(changeInfo.get("oldvalue"));
            changeModelList.add(changeModel);
        }
        return changeModelList;
    }

    private List<OprecordMessageModel> hireRecommendOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getHireRecommendOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    private List<OprecordMessageModel> hireJobStartRkOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getHireStartRkOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    private List<OprecordMessageModel> hireJobRkOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getHireRkOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    private List<OprecordMessageModel> hireSalOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getHireSalOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    private List<OprecordMessageModel> hireApprovalOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getHireApprovalOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    private List<OprecordMessageModel> hireInitSalOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getHireInitSalOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    private List<OprecordMessageModel> lockOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getLockOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    private List<OprecordMessageModel> unLockOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getUnLockOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    /**
     * Builds four-argument descriptions with no position name, using getOpRecordMsgList.
     */
    private List<OprecordMessageModel> inviteUpdateRsmOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appIdList, Map<String, Object> params) {
        DynamicObject[] appFiles = getAppFiles(appIdList);
        String descFmt = AppFileResManagerHelper.getInviteUpdateRsmOpRecordDesc();
        return getOpRecordMsgList(roleName, opDefEnum, appFiles, descFmt);
    }

    /**
     * params must not be null whenever at least one file is loaded, because it is read inside the
     * loop.
     */
    private List<OprecordMessageModel> saveTalentOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appIdList, Map<String, Object> params) {
        DynamicObject[] appFiles = getAppFiles(appIdList);
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
        String descFmt = AppFileResManagerHelper.getSaveTalentOpRecordDesc();
        for(DynamicObject appFile : appFiles){
            // The same talent-name entry is read for every file. If it is not a List, every file
            // is skipped and the result is empty.
            Object talentNameListObj = params.get("talentNameList");
            if(!(talentNameListObj instanceof List)){
                continue;
            }
            @SuppressWarnings("unchecked")
            List<String> talentNameList = (List<String>) talentNameListObj;
            OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile);
            // Talent names are joined with commas, so ["A","B"] becomes "A,B" as the fifth format
            // argument.
            String oprText = String.format(descFmt,
                    message.getOperatorrole(), message.getOperatorname(), message.getBizobjrole(), message.getBizobjname(),
                    String.join(",", talentNameList));
            message.setOprtext(oprText);
            msgList.add(message);
        }
        return msgList;
    }

    /**
     * Like inviteUpdateRsmOpRecord, this builder uses the four-argument format with no position
     * name.
     */
    private List<OprecordMessageModel> downPrintOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appIdList, Map<String, Object> params) {
        DynamicObject[] appFiles = getAppFiles(appIdList);
        String descFmt = AppFileResManagerHelper.getPrintDownOpRecordDesc();
        return getOpRecordMsgList(roleName, opDefEnum, appFiles, descFmt);
    }

    private List<OprecordMessageModel> getOpRecordMsgList(String roleName, OpDefEnum opDefEnum, DynamicObject[] appFiles, String descFmt) {
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
        for(DynamicObject appFile : appFiles){
            OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile);
            String oprText = String.format(descFmt,
                    message.getOperatorrole(), message.getOperatorname(), message.getBizobjrole(), message.getBizobjname());
            message.setOprtext(oprText);
            msgList.add(message);
        }
        return msgList;
    }

    /**
     * Selects only name and position. The shared formatters later read position.name from this
     * result, so a pattern that needs other fields has to query on its own, as changeStageOpRecord
     * does.
     */
    private DynamicObject[] getAppFiles(List<Long> appFileIdList) {
        String selectProps = TSCBaseUtils.getSelectPropertiesString(new String[]{"name", "position"});
        return AppFileHelper.queryAppFiles(appFileIdList, selectProps);
    }

}
