/*
 * Static helpers shared by the hire operation handlers. They stamp new hire records with ids,
 * audit fields and status, and check applicant files against permissions, lock and process state,
 * blacklist, approval state and handling state. They also lock files, send notices and write
 * operation records. Every check returns a HireVerifyResult that splits applicant file ids into
 * success and failure sets, with a list of reasons for each failed id.
 * mergeVerifyAppFileConditionResult combines several such results, and
 * convertHireVerifyResultToValidateResult or getOperationResult turn one into a platform result
 * object. Many methods read the current user from TSCRequestContext, so they must run inside a
 * request.
 */
package kd.tsc.tspr.business.domain.hire.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileHireHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileRightHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileService;
import kd.tsc.tspr.business.domain.appfile.service.AppFileStdRsmHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tspr.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tspr.common.constants.hire.HireInitDataConstants;
import kd.tsc.tspr.common.hire.HireVerifyResult;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.common.service.TscHrPersonHelper;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * @desc 录用handler业务套用提取
 */
public class HireService {

	public static Map<Long, DynamicObject> getRandomDeptCharge(List<Long> appFileIds){
		return Collections.emptyMap();
	}

	/**
	 *
	 * @param appFileIds
	 * @return 应聘档案id与应聘档案的创建组织的关系
	 */
	public static Map<Long, Long> getAppFileIdAndOrgMap(List<Long> appFileIds){
		Map<Long, Long> result = Maps.newHashMapWithExpectedSize(appFileIds.size());
		String org = "createorg.id";
		// Only createorg.id is requested. The key is read from id and the value from the same
		// createorg.id alias. Ids that match no file are absent from the map.
		DynamicObject[] appFileDys = ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile")
				.query(org, new QFilter("id", "in", appFileIds).toArray());
		for (DynamicObject appFileDy : appFileDys){
			result.put(appFileDy.getLong("id"), appFileDy.getLong(org));
		}
		return result;
	}

	/**
	 *
	 * @param appFileIds
	 * @param permItem
	 * @return 只有有权限时,才返回true
	 */
	public static boolean verifyHirePerm(List<Long> appFileIds , String permItem){
		// The right is checked for the tssrm app and the current user, and the map holds one flag
		// per file id.
		Map<Long, Boolean> perms = AppFileRightHelper.hasRight(appFileIds, "tssrm", TSCRequestContext.getUserId(), permItem);
		Collection<Boolean> values = perms.values();
		// A single false fails the whole batch, so one file without the right blocks every file.
		// An empty map returns true.
		for (Boolean value : values){
			if (!value){
				return false;
			}
		}
		return true;
	}

	/**
	 * 初始化录用通用信息
	 * @param hireDys 录用单
	 * @param entity 实体
	 * @param isDirect 是否直接录用
	 */
	public static void initHireCommonMsg(List<DynamicObject> hireDys, String entity, boolean isDirect) {
		// Null or empty input is a no-op, so genLongIds is never asked for zero ids.
		if (hireDys == null || hireDys.isEmpty()){
			return;
		}
		HRBaseServiceHelper appFileService = new HRBaseServiceHelper("tspr_appfile");
		// One id is reserved per record up front and picked by list position, so record i gets
		// genLongIds[i]. Ids are reserved even for records that already carry one.
		long[] genLongIds = ORM.create().genLongIds(entity, hireDys.size());
		Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
		for (int i = 0; i < hireDys.size(); i++){
			DynamicObject hireDy = hireDys.get(i);
			DataEntityPropertyCollection dpc = hireDy.getDataEntityType().getProperties();
			// Field names are collected per record, so the setter can skip properties that this
			// record's entity type does not have.
			Set<String> allFields = dpc.stream().map(IMetadata::getName).collect(Collectors.toSet());
			//1.初始化id
			long pkId = hireDy.getLong("id");
			// A nonzero id is kept, so running this again on an existing record does not change
			// its key.
			if (pkId == 0){
				setValIfDyExistName(hireDy, "id", genLongIds[i], allFields);
			}
			//2.默认赋值主要字段
			setValIfDyExistName(hireDy, "createtime", now, allFields);
			setValIfDyExistName(hireDy,  "creator", TSCRequestContext.getUserId(), allFields);
			setValIfDyExistName(hireDy, "modifytime", now, allFields);
			setValIfDyExistName(hireDy, "modifier", TSCRequestContext.getUserId(), allFields);
			// A direct hire gets handle status S and type D, and the current user and time are
			// stamped as handler and handle time. Otherwise the status is I, the type is S and no
			// handler is set.
			String handleStatus = isDirect ? "S" : "I";
			setValIfDyExistName(hireDy, "handlestatus",handleStatus, allFields);
			String type = isDirect ? "D" : "S";
			if (isDirect){
				setValIfDyExistName(hireDy, "handler", TSCRequestContext.getUserId(), allFields);
				setValIfDyExistName(hireDy, "handletime", now, allFields);
			}
			setValIfDyExistName(hireDy, "type", type, allFields);
			//3.根据应聘档案,获取创建组织信息
			DynamicObject appFileDyn = hireDy.getDynamicObject("appfile");
			// Without an appfile reference, createorg and adminorg are left as they are.
			if (appFileDyn != null ) {
				// One query per record reads createorg and adminorg of the linked file, and their
				// ids are copied onto the hire record.
				DynamicObject appFileFull = appFileService
						.queryOriginalOne("createorg,adminorg", appFileDyn.getPkValue());
				Long createOrgId = appFileFull.getLong("createorg");
				setValIfDyExistName(hireDy, "createorg", createOrgId, allFields);
				Long adminOrgId = appFileFull.getLong("adminorg");
				setValIfDyExistName(hireDy, "adminorg", adminOrgId, allFields);
			}
		}
	}
	/**
	 * The value is written only when the entity has a property of that name. The key id is always
	 * written. The other overload does the same check against the property collection.
	 */
	public static void setValIfDyExistName(DynamicObject hireDy, String key, Object val, Set<String> allFields){
		if (allFields.contains(key) || "id".equals(key)){
			hireDy.set(key, val);
		}
	}
	public static void setValIfDyExistName(DynamicObject hireDy, String key, Object val, DataEntityPropertyCollection fileList){
		if (fileList.contains(key) || "id".equals(key)){
			hireDy.set(key, val);
		}
	}

	/**
	 * 将hireDyn设置为已取消
	 * @param hireDys 录用单dyn
	 */
	public static void changeDyToCancelStatus(DynamicObject[] hireDys) {
		// A null array is ignored. Each record gets the current time and user as modifier and
		// handle status C. Nothing is saved here, so the caller must persist the records.
		if (hireDys == null){
			return;
		}
		Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
		Long userId = TSCRequestContext.getUserId();
		for (DynamicObject hireDy : hireDys){
			hireDy.set("modifytime", now);
			hireDy.set("modifier", userId);
			hireDy.set("handlestatus", "C");
		}
	}

	/**
	 * 序列化OperationResult操作结果
	 * @param operationResult
	 * @return
	 */
	public static String serializerOperationResult(OperationResult operationResult){
		DataEntitySerializerOption option = new DataEntitySerializerOption();
		// Complex properties are included, so nested objects in the result are serialized along
		// with plain values.
		option.setIncludeComplexProperty(true);
		String serializeString = DataEntitySerializer.serializerToString(operationResult, option);

		return  serializeString;
	}

	/**
	 * 复制期望薪资字段的值到录用单
	 *
	 * @param hireDys
	 * @param ignoreKeys
	 * @param transKeyMap
	 */
	public static void copyHireSalaryExptValToHireDyn(List<DynamicObject> hireDys,
													  Set<String> ignoreKeys, Map<String, String> transKeyMap) {
		if (hireDys == null || hireDys.isEmpty()) {
			return;
		}
		List<Long> appFileIds = Lists.newArrayListWithExpectedSize(hireDys.size());
		for (DynamicObject hireDy : hireDys) {
			appFileIds.add(HistoryEntityUtils.getDynamicObjectFieldId(hireDy, "appfile"));
		}
		// One load fetches every salary expectation row whose appfile belongs to any of the hire
		// records.
		QFilter filter = new QFilter("appfile", "in", appFileIds);
		DynamicObject[] salaryExptDys = ServiceHelperCache.getHrBaseServiceHelper("tspr_hiresalaryexpt")
				.loadDynamicObjectArray(filter.toArray());
		for (DynamicObject hireDy : hireDys) {
			Long hireDyAppFileId = HistoryEntityUtils.getDynamicObjectFieldId(hireDy, "appfile");
			for (DynamicObject salaryExptDy : salaryExptDys) {
				// The row's currency is copied into salaryexptcur so that value is carried to the
				// hire record by the copy. This runs on every row scanned, matched or not.
				salaryExptDy.set("salaryexptcur", salaryExptDy.get("currency"));
				Long salaryExptAppFileId = HistoryEntityUtils.getDynamicObjectFieldId(salaryExptDy, "appfile");
				// Only the first row with the same appfile id is copied, and then the inner loop
				// stops. A hire record with no matching row is left unchanged.
				if (hireDyAppFileId.equals(salaryExptAppFileId)) {
					//从一个 DynamicObject 中复制字段值到另一个 DynamicObject 中
					HRDynamicObjectUtils.copy(salaryExptDy, hireDy, ignoreKeys, transKeyMap);
					break;
				}
			}
		}
	}

	/**
	 * 根据岗位id批量获取完整的岗位信息
	 *
	 * @param positionIds
	 * @return 岗位id与岗位的关系
	 */
	public static Map<Long, DynamicObject> getFullPositionDyns(List<Long> positionIds ){
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
		// Full position records are loaded by primary key. Ids with no record are absent from the
		// returned map.
		DynamicObject[] positionDyns = serviceHelper.loadDynamicObjectArray(positionIds.toArray());
		Map<Long, DynamicObject> fullPosition = Maps.newHashMapWithExpectedSize(positionDyns.length);
		for (DynamicObject positionDyn : positionDyns){
			fullPosition.put(positionDyn.getLong("id"), positionDyn);
		}
		return fullPosition;
	}
	/**
	 * Returns true only when the position has a nonzero job reference. A null position or a job id
	 * of 0 gives false.
	 */
	public static boolean judgeLinkJobByPositionDyn(DynamicObject positionDyn){
		if (positionDyn == null){
			return false;
		}
		Long jobId = HistoryEntityUtils.getDynamicObjectFieldId(positionDyn, "job");
		if (!jobId.equals(0L)){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 合并HireVerifyResult检查的结果,只有所有结果同时成功的,才算成功;否则就是失败
	 * @param hireVerifyResults
	 * @return
	 */
	public static HireVerifyResult mergeVerifyAppFileConditionResult(HireVerifyResult... hireVerifyResults){
		// An id counts as success only if some input lists it as success and no input lists it as
		// failure. Example: A succeeds for {1,2}, and B succeeds for {1} and fails for {2}. The
		// merged result is success {1} and fail {2}.
		HireVerifyResult allVerify = new HireVerifyResult();
		Set<Long> successAppFileIds = Sets.newHashSetWithExpectedSize(hireVerifyResults.length);
		Set<Long> failAppFileIds = Sets.newHashSetWithExpectedSize(hireVerifyResults.length);
		Map<Long, List<String>> failReason = Maps.newHashMapWithExpectedSize(hireVerifyResults.length);
		// All successes are gathered first, so a failure in a later argument still removes an id
		// that an earlier argument marked as success.
		for (HireVerifyResult eachVerify : hireVerifyResults){
			successAppFileIds.addAll(eachVerify.getSuccessAppFileId());
		}
		for (HireVerifyResult eachVerify : hireVerifyResults){
			successAppFileIds.removeAll(eachVerify.getFailAppFileId());
			failAppFileIds.addAll(eachVerify.getFailAppFileId());
			Map<Long, List<String>> eachVerifyFailReason = eachVerify.getFailReason();
			// Reasons for the same id are joined in argument order. The first reason list seen for
			// an id is kept and extended with later ones.
			for (Map.Entry<Long, List<String>> entry : eachVerifyFailReason.entrySet()){
				Long appFileId = entry.getKey();
				List<String> reason = entry.getValue();
				List<String> allReason = failReason.get(appFileId);
				if (allReason != null){
					allReason.addAll(reason);
					failReason.put(appFileId, allReason);
				}else {
					failReason.put(appFileId, reason);
				}
			}
		}
		allVerify.setSuccessAppFileId(successAppFileIds);
		allVerify.setFailAppFileId(failAppFileIds);
		allVerify.setFailReason(failReason);
		return allVerify;
	}

	/**
	 * Files that are in process or locked fail. A localized word for "operation" is passed as the
	 * operation name for the service's messages.
	 */
	public static HireVerifyResult verifyAppFileStatus(List<DynamicObject> appFileDyns){
		List<Long> appFileIds = Lists.newArrayListWithExpectedSize(appFileDyns.size());
		appFileDyns.forEach(appFileDyn->appFileIds.add(appFileDyn.getLong("id")));
		ValidateResult validateResult = AppFileService.getInstance()
			.validateAppFileInProcessAndLocked(appFileIds, ResManager.loadKDString("操作", "HireCommonKDStringHelper_33", "tsc-tspr-business", new Object[0]));
		HireVerifyResult verifyResult = convertValidateResultToHireVerifyResult(validateResult);
		return verifyResult;
	}

	/**
	 * Same in-process and lock check as verifyAppFileStatus, but the caller supplies the text
	 * passed to the service.
	 */
	public static HireVerifyResult verifyAppFileStatusWithMsg(List<DynamicObject> appFileDyns,String errorMsg){
		List<Long> appFileIds = Lists.newArrayListWithExpectedSize(appFileDyns.size());
		appFileDyns.forEach(appFileDyn->appFileIds.add(appFileDyn.getLong("id")));
		ValidateResult validateResult = AppFileService.getInstance()
			.validateAppFileInProcessAndLocked(appFileIds,errorMsg);
		HireVerifyResult verifyResult = convertValidateResultToHireVerifyResult(validateResult);
		return verifyResult;
	}

	/**
	 *
	 * @param appFileDyns
	 * @param opName 操作名称
	 * @param blackListStr 黑名单提示语句格式,以opName填充;不传时使用默认提示
	 * @return 黑名单校验结果,在黑名单中的应聘档案为失败
	 */
	public static HireVerifyResult verifyAppFileBlackList(List<DynamicObject> appFileDyns,String opName,String... blackListStr){
		List<Long> appFileIds = Lists.newArrayListWithExpectedSize(appFileDyns.size());
		Map<Long, String> appFileNameMap = Maps.newHashMapWithExpectedSize(appFileDyns.size());
		appFileDyns.forEach(appFileDyn->{
			appFileIds.add(appFileDyn.getLong("id"));
			appFileNameMap.put(appFileDyn.getLong("id"), appFileDyn.getString("name"));
		});
		// The map holds true for each blacklisted id.
		Map<Long, Boolean> longBooleanMap = checkBlackList(appFileIds);
		HireVerifyResult verifyResult = new HireVerifyResult();
		// If the helper returns null, an empty result with no successes and no failures is
		// returned.
		if (longBooleanMap == null){
			return verifyResult;
		}else {
			Set<Long> successIds = Sets.newHashSet();
			Set<Long> failIds = Sets.newHashSet();
			Map<Long, List<String>> failReason = Maps.newHashMap();
			longBooleanMap.forEach((key, value)-> {
				if (value){
					failIds.add(key);
					String reason;
					// A custom pattern is filled with opName alone, using Locale.ROOT. The default
					// pattern takes the applicant's name first and then opName.
					if (blackListStr != null && blackListStr.length > 0){
						reason = String.format(Locale.ROOT, blackListStr[0], opName);
					}else {
						reason = String.format(HireCommonKDStringHelper.AppfileBlackListStr(),
							appFileNameMap.get(key), opName);
					}
					List<String> rl = new ArrayList<>();
					rl.add(reason);
					failReason.put(key, rl);
				}else {
					successIds.add(key);
				}
			});
			verifyResult.setFailAppFileId(failIds);
			verifyResult.setFailReason(failReason);
			verifyResult.setSuccessAppFileId(successIds);
		}
		return verifyResult;
	}

	/**
	 * 转换为应聘档案验证结果
	 * @param validateResult
	 * @return
	 */
	public static HireVerifyResult convertValidateResultToHireVerifyResult(ValidateResult validateResult){
		// Null input gives an empty result.
		HireVerifyResult verifyResult = new HireVerifyResult();
		if (validateResult == null){
			return verifyResult;
		}
		Set<Long> successIds = Sets.newHashSet();
		Set<Long> failIds = Sets.newHashSet();
		Map<Long, List<String>> failReason = Maps.newHashMap();
		// Success pk ids are cast to Long, so the validation must carry Long keys.
		validateResult.getSuccessPkIds().forEach(successId->successIds.add((Long)successId));
		List<OperateErrorInfo> allErrorInfo = validateResult.getAllErrorInfo();
		if (allErrorInfo != null && !allErrorInfo.isEmpty()){
			// Each error adds its id to the fail set and appends its message. A file with two
			// errors ends up with two reasons.
			for (OperateErrorInfo errorInfo : allErrorInfo){
				Long id = (Long)errorInfo.getPkValue();
				failIds.add(id);
				List<String> oldReason = failReason.get(id);
				if (oldReason == null){
					oldReason = Lists.newArrayList();
				}
				oldReason.add(errorInfo.getMessage());
				failReason.put(id, oldReason);
			}
		}
		verifyResult.setSuccessAppFileId(successIds);
		verifyResult.setFailAppFileId(failIds);
		verifyResult.setFailReason(failReason);
		return verifyResult;
	}

	/**
	 * 转换为 ValidateResult
	 * @param appFileVerify
	 * @return
	 */
	public static ValidateResult convertHireVerifyResultToValidateResult(HireVerifyResult appFileVerify, List<DynamicObject> appFileList){
		// Ids are mapped to file numbers so that each message can start with the number.
		Map<Long, String> appFileIdAndNo = Maps.newHashMapWithExpectedSize(appFileList.size());
		for (DynamicObject appFileDy : appFileList) {
			appFileIdAndNo.put(appFileDy.getLong("id"), appFileDy.getString("number"));
		}
		ValidateResult validateResult = new ValidateResult();
		List<Object> successPkId = Lists.newArrayListWithExpectedSize(appFileVerify.getSuccessAppFileId().size());
		successPkId.addAll(appFileVerify.getSuccessAppFileId());
		validateResult.setSuccessPkIds(successPkId);
		List<OperateErrorInfo> operateErrorInfos = Lists.newArrayListWithExpectedSize(appFileVerify.getFailAppFileId().size());
		Map<Long, List<String>> failReason = appFileVerify.getFailReason();
		// One error entry is made per reason. For example, an id with number NO1 and reasons a and
		// b gives "NO1:a" and "NO1:b". Failed ids that have no reasons produce no entry.
		failReason.forEach((appFileId, reasonDetails)->{
			reasonDetails.forEach(reasonDetail->{
				OperateErrorInfo errorInfo = new OperateErrorInfo();
				errorInfo.setPkValue(appFileId);
				errorInfo.setMessage(appFileIdAndNo.get(appFileId) + ":" + reasonDetail);
				errorInfo.setLevel(ErrorLevel.Error);
				operateErrorInfos.add(errorInfo);
			});
		});
		validateResult.setAllErrorInfo(operateErrorInfos);
		return validateResult;
	}


	/**
	 * 将HireVerifyResult转为 OperationResult
	 * @return
	 */
	public static OperationResult getOperationResult(HireVerifyResult hireVerifyResult){
		OperationResult operationResult = new OperationResult();
		Set<Long> successAppFileId = hireVerifyResult.getSuccessAppFileId();
		Set<Long> failAppFileId = hireVerifyResult.getFailAppFileId();
		Map<Long, List<String>> failReason = hireVerifyResult.getFailReason();
		// The result succeeds only when no file failed. The bill count adds both sets, so 3
		// successes and 1 failure give 4.
		operationResult.setSuccess(failAppFileId.isEmpty());
		operationResult.setBillCount(successAppFileId.size() + failAppFileId.size());
		List<Object> successIds = Lists.newArrayListWithExpectedSize(successAppFileId.size());
		successIds.addAll(successAppFileId);
		operationResult.setSuccessPkIds(successIds);
		// The success message is set only when every file passed.
		if (failAppFileId.isEmpty()){
			operationResult.setMessage(HireCommonKDStringHelper.opSuccess());
		}
		List<String> failCollection = Lists.newArrayListWithExpectedSize(failAppFileId.size());
		HRBaseServiceHelper appFileService = new HRBaseServiceHelper("tspr_appfile");
		// Names are read in one query, and only for the failed ids.
		DynamicObject[] allAppFileDyns = appFileService.query("id,name", new QFilter("id","in", failAppFileId).toArray());
		for (Long failCheckAppFileId : failAppFileId) {
			boolean findName = false;
			String failMsg = "";
			for (DynamicObject allAppFileDyn : allAppFileDyns){
				Long appFileId = allAppFileDyn.getLong("id");
				if (failCheckAppFileId.equals(appFileId)) {
					failMsg = allAppFileDyn.getString("name");
					findName = true;
					break;
				}
			}
			// If no name is found, the id itself labels the message.
			if(!findName){
				failMsg = failCheckAppFileId.toString();
			}

			List<String> detailReason = failReason.get(failCheckAppFileId);
			if (detailReason !=null) {
				// Reasons are joined with ";" after a colon. For example, name Li with reasons a
				// and b becomes "Li:a;b".
				failMsg = failMsg + ":" + String.join(";", detailReason);
			}
			failCollection.add(failMsg);
		}
		List<OperateErrorInfo> errorInfos = Lists.newArrayListWithExpectedSize(failCollection.size());
		for (String failMsg : failCollection){
			OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
			operateErrorInfo.setMessage(failMsg);
			operateErrorInfo.setLevel(ErrorLevel.Error);
			errorInfos.add(operateErrorInfo);
		}
		operationResult.setAllErrorInfo(errorInfos);
		return  operationResult;
	}


	/**
	 * 取消时发送录用消息通知
	 * @param billDys 取消的录用单据
	 * @param entity 录用单单据实体
	 * @param title 消息标题
	 * @param tag 标记主题
	 * @param MessageContentStr 消息内容
	 */
	public static void sendHireCancelMessage(DynamicObject[] billDys, String entity,String title, String tag,String MessageContentStr) {
		Long sendId = TSCRequestContext.getUserId();
		String userName = RequestContext.get().getUserName();
		List<Long> pkIds = Lists.newArrayListWithExpectedSize(billDys.length);
		for (DynamicObject billDy : billDys){
			pkIds.add(billDy.getLong("id"));
		}
		// 取录用单的处理人为接收人
		DynamicObject[] handlerMsgs = ServiceHelperCache.getHrBaseServiceHelper(entity)
				.query("handler", new QFilter("id", "in", pkIds).toArray());
		Map<Long, DynamicObject> pkIdAndHandler = Maps.newHashMapWithExpectedSize(handlerMsgs.length);
		for (DynamicObject handlerMsg : handlerMsgs){
			Long pkId = handlerMsg.getLong("id");
			DynamicObject handler = handlerMsg.getDynamicObject("handler");
			pkIdAndHandler.put(pkId, handler);
		}
		for (DynamicObject dy : billDys) {
			MessageInfo messageInfo = new MessageInfo();
			//给应聘档案的姓名添加一个标题
			DynamicObject appFileDy = dy.getDynamicObject("appfile");
			String name = appFileDy.getString("name");
			LocaleString messageTitle = new LocaleString();
			// The title is the applicant's name followed by title. The content is the sender's
			// user name followed by the content text.
			messageTitle.setLocaleValue(name + title);
			messageInfo.setMessageTitle(messageTitle);
			LocaleString messageContent = new LocaleString();
			messageContent.setLocaleValue(userName + MessageContentStr);
			messageInfo.setMessageContent(messageContent);
			//取出其处理人
			List<Long> userIds = Lists.newArrayListWithExpectedSize(1);
			DynamicObject handler = pkIdAndHandler.get(dy.getLong("id"));
			// When a record has no handler, the recipient list is empty and the message is still
			// sent.
			if (handler != null){
				userIds.add(handler.getLong("id"));
			}
			messageInfo.setUserIds(userIds);
			messageInfo.setType("notice");
			messageInfo.setEntityNumber(entity);
			messageInfo.setTag(tag);
			messageInfo.setSenderId(sendId);
			messageInfo.setBizDataId(dy.getLong("id"));
			MessageCenterServiceHelper.sendMessage(messageInfo);
		}
	}

	/**
	 * 录用完成后发送录用结果消息通知
	 * @param billDys 已完成的录用单据
	 * @param entity 录用单单据实体
	 * @param title 消息标题
	 * @param tag 标记主题
	 * @param MessageContentStr 消息内容
	 */
	public static void sendHireCompleteMessage(DynamicObject[] billDys, String entity,String title, String tag,String MessageContentStr) {
		Long sendId = TSCRequestContext.getUserId();
		for (DynamicObject dy : billDys) {
			MessageInfo messageInfo = new MessageInfo();
			//消息内容
			DynamicObject appFileDy = dy.getDynamicObject("appfile");
			String name = appFileDy.getString("name");
			Long appFileId = appFileDy.getLong("id");
			LocaleString messageContent = new LocaleString();
			messageContent.setLocaleValue(name + MessageContentStr );
			messageInfo.setMessageContent( messageContent);
			//消息内容的超链接
			String clientUrl = UrlService.getDomainContextUrl();
			// The link opens the applicant file view page for this file, with type=base, under the
			// domain context URL.
			String url = clientUrl + "/index.html?formId=tssrm_appfile_viewm&pkId=" + appFileId + "&type=base";
			messageInfo.setContentUrl(url);
			//给消息添加一个标题
			LocaleString messageTitle = new LocaleString();
			messageTitle.setLocaleValue(name + title);
			messageInfo.setMessageTitle(messageTitle);
			//消息接受人
			List<Long> userIds = Lists.newArrayListWithExpectedSize(1);
			// The recipient is the creator of the hire record, and the sender is the current user.
			userIds.add(HistoryEntityUtils.getDynamicObjectFieldId(dy, "creator"));
			messageInfo.setType("notice");
			messageInfo.setUserIds(userIds);
			messageInfo.setEntityNumber(entity);
			messageInfo.setSenderId(sendId);
			messageInfo.setTag(tag);
			messageInfo.setBizDataId(dy.getLong("id"));
			MessageCenterServiceHelper.sendMessage(messageInfo);
		}
	}

	/**
	 * 根据应聘档案id批量获取应聘档案信息
	 *
	 * @param appFileIds
	 * @return appFileList
	 */
	public static List<DynamicObject> getAppFileInfo(List<Long> appFileIds) {
		HRBaseServiceHelper appFileService = new HRBaseServiceHelper("tspr_appfile");
		// Full file records are loaded by primary key. Arrays.asList returns a fixed-size list
		// backed by the array.
		DynamicObject[] appFilesArr = appFileService.loadDynamicObjectArray(appFileIds.toArray());
		return Arrays.asList(appFilesArr);
	}

	/**
	 * 录用审批状态校验
	 * 
	 * @param appFileDyns
	 * @param msg
	 * @return
	 */
	public static HireVerifyResult verifyApprovalStatus(List<DynamicObject> appFileDyns, String msg) {
		// Files whose approval state is in the no-hire status set fail with msg. Files with no
		// state pass.
		return verifyApprovalStatusCommon(appFileDyns, HireInitDataConstants.getNohireApprovalstatus(), msg);
	}

	/**
	 * 编辑操作的录用审批状态校验
	 * 
	 * @param appFileDyns
	 * @return
	 */
	public static HireVerifyResult verifyApprovalStatusForEdit(List<DynamicObject> appFileDyns, String msg) {
		// Uses the same status set as verifyApprovalStatus. Only the source of the message differs
		// between these entry points.
		return verifyApprovalStatusCommon(appFileDyns, HireInitDataConstants.getNohireApprovalstatus(), msg);
	}

	/**
	 * 编辑操作的录用审批状态校验,使用默认提示
	 * 
	 * @param appFileDyns
	 * @return
	 */
	public static HireVerifyResult verifyApprovalStatusForEdit(List<DynamicObject> appFileDyns) {
		return verifyApprovalStatusCommon(appFileDyns, HireInitDataConstants.getNohireApprovalstatus(),
				HireCommonKDStringHelper.verifyApprovalStatusForEditOperateError());
	}

	/**
	 * 公共验证
	 * 
	 * @param appFileDyns
	 * @param set
	 * @return
	 */
	private static HireVerifyResult verifyApprovalStatusCommon(List<DynamicObject> appFileDyns, Set<String> set, String msg) {
		HireVerifyResult appFileResult = new HireVerifyResult();
		List<Long> appFileIdList = Lists.newArrayListWithExpectedSize(appFileDyns.size());
		for (DynamicObject appFileDyn : appFileDyns) {
			appFileIdList.add(appFileDyn.getLong("id"));
		}
		// 根据档案id获取录用审批状态
		Map<Long, String> approvalStatusMap = (Map<Long, String>) DispatchServiceHelper.invokeBizService("tsc", "tso", "hireApprovalServiceApi", "getHireApprovalState", new Object[] {appFileIdList});
		for (DynamicObject appFileDyn : appFileDyns) {
			Long appFileId = appFileDyn.getLong("id");
			String status = approvalStatusMap.get(appFileId);
			// A file missing from the map passes. Only a state that is inside the set fails.
			if (status != null && set.contains(status)) {
				appFileResult.getFailAppFileId().add(appFileId);
				appFileResult.getFailReason().put(appFileId, Lists.newArrayList(msg));
			} else {
				appFileResult.getSuccessAppFileId().add(appFileId);
			}
		}
		return appFileResult;
	}

	public static HireVerifyResult editVerify(List<Long> pkIds, String entity) {
		// Only the fields read by editVerify and isEdit are queried.
		DynamicObject[] hireDys = ServiceHelperCache.getHrBaseServiceHelper(entity).query(
				"appfile,handlestatus,handler,type",
				new QFilter("id", "in", pkIds).toArray());
		return editVerify(hireDys);
	}

	/**
	 * 只有直接录用且当前用户为处理人时才能操作
	 * 
	 * @param hireDys
	 */
	public static HireVerifyResult editVerify(DynamicObject[] hireDys) {
		HireVerifyResult hireVerifyResult = new HireVerifyResult();
		for (DynamicObject hireDy : hireDys) {
			Long appFileId = HistoryEntityUtils.getDynamicObjectFieldId(hireDy, "appfile");
			// A file that is not editable gets one fixed localized reason. A later record with the
			// same appfile replaces the earlier reason.
			if (!isEdit(hireDy)) {
				hireVerifyResult.getFailAppFileId().add(appFileId);
				hireVerifyResult.getFailReason().put(appFileId,
						Lists.newArrayList(HireCommonKDStringHelper.editVerifyOperateError()));
			} else {
				hireVerifyResult.getSuccessAppFileId().add(appFileId);
			}
		}
		return hireVerifyResult;
	}

	/**
	 * 批量判断录用单是否可编辑
	 *
	 * @param successHireDynMap 应聘档案id与录用单的关系
	 * @return 应聘档案id与是否可编辑的关系
	 */
	public static Map<Long, Boolean> isEditForApproval(Map<Long, DynamicObject> successHireDynMap) {
		Map<Long, Boolean> isEditMap = Maps.newHashMapWithExpectedSize(successHireDynMap.size());
		for(Map.Entry<Long, DynamicObject> it  : successHireDynMap.entrySet()){
			Long appFileId = it.getKey();
			DynamicObject dy = it.getValue();
			// Keys are kept, and each value comes from isEdit, so a null record maps to true.
			isEditMap.put(appFileId, isEdit(dy));
		}
		return isEditMap;
	}

	/**
	 * 是否可以编辑呢
	 *
	 * @param dy
	 * @return
	 */
	public static boolean isEdit(DynamicObject dy) {
		// Without a record, nothing blocks editing, so the method returns true.
		if (dy == null){
			return true;
		}
		Long userId = TSCRequestContext.getUserId();
		Long handleId = HistoryEntityUtils.getDynamicObjectFieldId(dy, "handler");
		String type = dy.getString("type");
		// A record is editable only when its type is D and the current user is its handler. Any
		// other type or handler locks it.
		if ((HRStringUtils.equals("D", type))
				&& userId.compareTo(handleId) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据录用单信息获取应聘档案信息
	 * 
	 * @param hireDys
	 * @return
	 */
	public static List<DynamicObject> getFullAppFileInfoByHireDy(DynamicObject[] hireDys) {
		// The id array keeps the order of the records. A slot whose record has no appfile stays
		// null.
		Long[] appFileIds = new Long[hireDys.length];

		for (int i = 0; i < hireDys.length; i++) {
			DynamicObject hireDy = hireDys[i];
			DynamicObject appFileDyn = (DynamicObject) hireDy.get("appfile");
			if (appFileDyn != null) {
				appFileIds[i] = appFileDyn.getLong("id");
			}
		}
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_appfile");
		DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(appFileIds);
		return Lists.newArrayList(dynamicObjects);
	}

	/**
	 * 根据id查询返回应聘档案
	 * 
	 * @param appFileId
	 * @return
	 */
	public static DynamicObject getAppFileDynamicObject(Long appFileId) {
		HRBaseServiceHelper appFileService = new HRBaseServiceHelper("tspr_appfile");
		// Loads one full file by primary key.
		return appFileService.loadSingle(appFileId);
	}

	/**
	 * 锁定录用单关联的应聘档案
	 *
	 * @param dyArr
	 */
	public static void lockAppFiles(DynamicObject[] dyArr) {
		List<Long> appFileIds = Lists.newArrayListWithExpectedSize(dyArr.length);
		for (DynamicObject dy : dyArr) {
			Long appFileId = HistoryEntityUtils.getDynamicObjectFieldId(dy, "appfile");
			// Records without an appfile give id 0 and are skipped, so only real files are locked.
			if (!appFileId.equals(0L)) {
				appFileIds.add(appFileId);
			}
		}
		// The files are locked on behalf of the current user.
		AppFileService.getInstance().lockAppFiles(appFileIds, TSCRequestContext.getUserId());
	}

	/**
	 * 锁定录用单关联的应聘档案
	 *
	 * @param dyArr
	 */
	public static void lockAppFiles(DynamicObject[] dyArr,AppFileOperateEnum appFileOperateEnum,boolean directLock) {
		List<Long> appFileIds = Lists.newArrayListWithExpectedSize(dyArr.length);
		for (DynamicObject dy : dyArr) {
			Long appFileId = HistoryEntityUtils.getDynamicObjectFieldId(dy, "appfile");
			if (!appFileId.equals(0L)) {
				appFileIds.add(appFileId);
			}
		}
		// Same collection as the first overload, but the operation kind and the directLock flag
		// are passed on to the lock service.
		AppFileService.getInstance().lockAppFiles(appFileIds, TSCRequestContext.getUserId(),appFileOperateEnum,directLock);
	}


	/**
	 * 录用管理,发送操作流水
	 *
	 * @param dyArr
	 * @param opDefEnum
	 */
	public static void hireOpRecord(DynamicObject[] dyArr, OpDefEnum opDefEnum) {
		// No supplementary notes are sent.
		hireOpRecord(dyArr, opDefEnum, null);
	}

	/**
	 * 录用管理,发送操作流水
	 *
	 * @param dyArr
	 * @param opDefEnum
	 */
	public static void hireOpRecord(DynamicObject[] dyArr, OpDefEnum opDefEnum, Map<Long, String> supplementMap) {
		List<Long> appFileIdList = Lists.newArrayListWithExpectedSize(dyArr.length);
		for (DynamicObject hireDy : dyArr) {
			DynamicObject appFileDy = hireDy.getDynamicObject("appfile");
			if (appFileDy != null) {
				// A record without an appfile is skipped, and its file id is read from the primary
				// key value.
				appFileIdList.add((Long) appFileDy.getPkValue());
			}
		}
		sendHireOpRecord(opDefEnum, appFileIdList, supplementMap);
	}

	/**
	 * 单条录用单发送操作流水,附带补充说明
	 *
	 * @param dy
	 * @param opDefEnum
	 * @param supplementStr
	 */
	public static void hireOpRecord(DynamicObject dy, OpDefEnum opDefEnum, String supplementStr) {
		List<Long> appFileIdList = Lists.newArrayListWithExpectedSize(1);
		Map<Long, String> supplementMap = Maps.newHashMapWithExpectedSize(1);
		DynamicObject appFileDy = dy.getDynamicObject("appfile");
		if (appFileDy != null) {
			Long appFileId = (Long) appFileDy.getPkValue();
			appFileIdList.add(appFileId);
			// The note is keyed by file id. If there is no appfile, both collections stay empty
			// and the record call is still made.
			supplementMap.put(appFileId, supplementStr);
		}
		sendHireOpRecord(opDefEnum, appFileIdList, supplementMap);
	}

	/**
	 * 录用发送流水
	 * @param opDefEnum
	 * @param appFileIdList
	 * @param supplementMap
	 */
	private static void sendHireOpRecord(OpDefEnum opDefEnum, List<Long> appFileIdList, Map<Long, String> supplementMap) {
		// The recruiter role name from AppFileResManagerHelper is passed as the role, and the last
		// argument is null.
		HireOpRecordService.getInstance().sendOpRecord(
			AppFileResManagerHelper.getRecRoleName(), opDefEnum, appFileIdList, supplementMap, null);
	}

	/**
	 * 判断应聘档案是否已存在录用数据
	 *
	 * @param appFileId
	 * @param entity
	 * @return
	 */
	public static boolean existenceHireData(long appFileId, String entity) {

		HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(entity);
		QFilter appFileQFilter = new QFilter("appfile", "=", appFileId);
		// Only id is queried. Any hire record that references the file counts as existing.
		DynamicObject hireDy = serviceHelper.queryOne("id", new QFilter[] { appFileQFilter });

		return hireDy != null;
	}

	/**
	 * 判断数字是否在一个范围中
	 *
	 * @param low
	 * @param height
	 * @param compareNum
	 * @return
	 */
	public static boolean inNumRange(int low, int height, int compareNum) {
		// Both ends are inclusive. With low 1 and height 5, the values 1 and 5 give true and 0 and
		// 6 give false. If low exceeds height, no value is in range.
		return compareNum >= low && compareNum <= height;
	}

	/**
	 * 根据录用数据得到应聘档案的id列表
	 *
	 * @param entity
	 * @param hirePkIds
	 * @return
	 */
	public static List<Long> getAppFileByHireId(String entity, List<Long> hirePkIds) {
		HRBaseServiceHelper hrBaseServiceHelper = ServiceHelperCache.getHrBaseServiceHelper(entity);

		DynamicObject[] hireDys = hrBaseServiceHelper.query("appfile",
				new QFilter("id", "in", hirePkIds).toArray());
		// When there are no hire records, an immutable empty list is returned.
		if (hireDys.length == 0) {
			return Collections.emptyList();
		}
		List<Long> appFIleIds = Lists.newArrayListWithExpectedSize(hireDys.length);
		for (DynamicObject hireDy : hireDys) {
			// One entry is added per hire record in query order, so two records on the same file
			// add its id twice.
			appFIleIds.add(HistoryEntityUtils.getDynamicObjectFieldId(hireDy, "appfile"));
		}
		return appFIleIds;
	}

	/**
	 * Collects the distinct titles of all error entries across all validation results. A null at
	 * any level is skipped, and null input gives an empty set.
	 */
	public static Set<String> getOperateErrorTitle(ValidateResultCollection validateResult) {
		if (validateResult == null) {
			return Collections.emptySet();
		}
		Set<String> titles = Sets.newHashSet();
		List<ValidateResult> validateErrors = validateResult.getValidateErrors();
		if (validateErrors != null) {
			for (ValidateResult validateError : validateErrors) {
				List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
				if (allErrorInfo != null) {
					for (OperateErrorInfo errorInfo : allErrorInfo) {
						titles.add(errorInfo.getTitle());
					}
				}
			}
		}
		return titles;
	}

	/**
	 * 返回修改人名称
	 * 
	 * @param entity
	 * @param pkId
	 * @return
	 */
	public static String getModifyName(String entity, Object pkId) {
		DynamicObject dynamicObject = ServiceHelperCache.getHrBaseServiceHelper(entity)
				.queryOne("modifier", new QFilter("id", "=", pkId));
		if (dynamicObject != null) {
			return dynamicObject.getString("modifier.name");
		}
		return "";
	}

	/**
	 * Records whose handlestatus is not in verifyStatus fail with tipMsg. The result is keyed by
	 * appfile id, and pk ids with no record appear in neither set.
	 */
	public static HireVerifyResult verifyHireStatus(String entity,
													List<Long> pkIds,
													Set<String> verifyStatus,
													String tipMsg) {
		HireVerifyResult appFileResult = new HireVerifyResult();

		HRBaseServiceHelper hrBaseServiceHelper =
				ServiceHelperCache.getHrBaseServiceHelper(entity);

		DynamicObject[] hireDys = hrBaseServiceHelper
				.query("handlestatus,appfile",
						new QFilter("id", "in", pkIds).toArray());
		for (DynamicObject hireDy : hireDys) {
			String handleStatus = hireDy.getString("handlestatus");
			Long appFileId = hireDy.getLong("appfile.id");
			if (!verifyStatus.contains(handleStatus)) {
				appFileResult.getFailAppFileId().add(appFileId);
				appFileResult.getFailReason().put(appFileId, Lists.newArrayList(tipMsg));
			} else {
				appFileResult.getSuccessAppFileId().add(appFileId);
			}
		}
		return appFileResult;
	}

	public static boolean checkAppFileStatusOfPro(List<Long> appFileIds) {
		Map<Long, String> statusMap = AppFileHireHelper.returnAppFileStatus(appFileIds);
		Collection<String> values = statusMap.values();
		// The list holds a single status, so the loop only tests for IN_PROCESS. The method
		// returns true as soon as any file has that status, and false for empty input.
		List<AppFileStatusEnum> statusList = Collections.singletonList(AppFileStatusEnum.IN_PROCESS);
		List<String> statusStrList = statusList.stream().map(AppFileStatusEnum::getValue).collect(Collectors.toList());
		for (String status : statusStrList) {
			if (values.contains(status)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * true = 在黑名单
	 * @param appFileIds
	 * @return
	 */
	public static Map<Long, Boolean> checkBlackList(List<Long> appFileIds){
		// Delegates to AppFileStdRsmHelper.getBlackListMap, which gives one flag per file id.
		return AppFileStdRsmHelper.getBlackListMap(appFileIds);
	}

	/**
	 * 黑名单的应聘档案过滤器
	 * @return
	 */
	public static QFilter getBlackListQFilter(){
		// Returns the filter built by AppFileHireHelper.isNotInBlackList for use in file queries.
		QFilter filter = AppFileHireHelper.isNotInBlackList("");
		return filter;
	}

	/**
	 *
	 * @param dys 单据列表
	 * @param hrPersonKey 带转换的人员字段
	 * @param bosUserKey bos用户人员
	 */
	public static void convertHrPersonToBosUser(List<DynamicObject> dys, String hrPersonKey, String bosUserKey){
		// Person ids are put in a set, so one batched lookup covers the whole list even when
		// records share a person.
		Set<Long> hrPersonIds = Sets.newHashSetWithExpectedSize(dys.size());
		for (DynamicObject dy : dys){
			Long hrPersonId = HistoryEntityUtils.getDynamicObjectFieldId(dy, hrPersonKey);
			hrPersonIds.add(hrPersonId);
		}
		TscHrPersonHelper helper = new TscHrPersonHelper();
		Map<Long, DynamicObject> hrIdAndBosUserIdMap = helper.getSysPerByPerId(hrPersonIds);
		for (DynamicObject dy : dys){
			Long hrPersonId = HistoryEntityUtils.getDynamicObjectFieldId(dy, hrPersonKey);
			// A record whose person has no mapped user gets null in bosUserKey.
			dy.set(bosUserKey, hrIdAndBosUserIdMap.get(hrPersonId));
		}
	}

	/**
	 * Copies the collection into a list and delegates to the list overload.
	 */
	public static void convertHrPersonToBosUser(DynamicObjectCollection dyCollection, String hrPersonKey, String bosUserKey){
		List<DynamicObject> dys = Lists.newArrayListWithExpectedSize(dyCollection.size());
		for (DynamicObject dynamicObject : dyCollection){
			dys.add(dynamicObject);
		}
		convertHrPersonToBosUser(dys, hrPersonKey, bosUserKey);
	}
}
