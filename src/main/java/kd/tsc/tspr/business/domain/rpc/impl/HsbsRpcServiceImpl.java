/*
 * Adapts local salary requests to remote business services called through DispatchServiceHelper
 * and turns the reply maps into CommonRespDTO results. Each call sends positional arguments and
 * reads back a map whose success flag picks between a success payload and a failure carrying the
 * message entry. Counting and listing items share the filter from getSalaryStdItemFilter. Amount
 * queries decrypt AES-encrypted amounts, either gated by the current user's permission on
 * tso_somk_offerbase or unconditionally. Outgoing salary submissions are flattened from DTOs into
 * nested maps by paramHandle and its two entry helpers.
 */
package kd.tsc.tspr.business.domain.rpc.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.encrypt.EncrypterFactory;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tsc.tspr.business.domain.rpc.IHsbsRpcService;
import kd.tsc.tspr.business.domain.util.SalaryPermissionUtils;
import kd.tsc.tspr.common.constants.rpc.HsbsConstants;
import kd.tsc.tspr.common.dto.request.hsbs.CandidateSalaryReqDTO;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryInfoReqDTO;
import kd.tsc.tspr.common.dto.response.CommonRespDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryInfoRespVal;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hsbs RPC service implement class
 **/
public class HsbsRpcServiceImpl implements IHsbsRpcService {
	private static final Logger log = LoggerFactory.getLogger(HsbsRpcServiceImpl.class);

	/**
	 * Entity name given to the permission check that decides whether querySalaryAmount shows
	 * decrypted amounts or a mask.
	 */
	private static final String TSO_SOMK_OFFERBASE = "tso_somk_offerbase";

	@Override
	public CommonRespDTO<Integer> querySalaryCount() {
		// Only the filter is sent; on success the reply's data entry is cast straight to Integer,
		// so it must hold an Integer.
		QFilter qFilter = getSalaryStdItemFilter();
		Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("swc", "hsbs",
				"IHSBSCandidateSalaryService", "querySalaryItemsAmountsByOffer", new Object[]{qFilter});
		log.info("HsbsRpcServiceImpl.querySalaryCount.response -> {}", resultMap.get("success"));
		CommonRespDTO<Integer> respDto = new CommonRespDTO<>();
		Boolean isSuccess = (Boolean) resultMap.get("success");
		// Sets the flag and result by hand rather than through returnSuccess; on failure the
		// message entry is turned to text, so a missing message becomes "null".
		if (isSuccess) {
			respDto.setSuccess(Boolean.TRUE);
			respDto.setResult((Integer) resultMap.get("data"));
			return respDto;
		}
		return respDto.returnFail(String.valueOf(resultMap.get("message")));
	}


	@Override
	public CommonRespDTO<List<QuerySalaryInfoRespVal>> querySalaryInfo(QuerySalaryInfoReqDTO dto) {
		QFilter qFilter = getSalaryStdItemFilter();
		log.info("HsbsRpcServiceImpl.querySalaryInfo.request -> {}", JSONObject.toJSONString(dto));
		// Page start and page length are passed after the filter, so paging is done by the remote
		// service; only a marker, not the payload, is logged for the reply.
		Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("swc", "hsbs",
				"IHSBSCandidateSalaryService", "querySalaryItemsByOffer", new Object[]{qFilter,
						dto.getPageStart(), dto.getPageLenth()});
		log.info("HsbsRpcServiceImpl.querySalaryInfo.response");
		CommonRespDTO<List<QuerySalaryInfoRespVal>> respDto = new CommonRespDTO<>();
		Boolean isSuccess = (Boolean) resultMap.get("success");
		if (isSuccess) {
			// The single-argument valHandle overload turns each item in the data list into a
			// QuerySalaryInfoRespVal.
			return respDto.returnSuccess(valHandle(resultMap));
		}
		return respDto.returnFail(String.valueOf(resultMap.get("message")));
	}

	/**
	 * Sends the offer id and salary item id list to hcdm's queryCandidateSalaryByOfferId and
	 * returns one value per reply row, decrypted or masked according to the caller's permission.
	 */
	@Override
	public CommonRespDTO<List<QuerySalaryAmountRespVal>> querySalaryAmount(QuerySalaryAmountReqDTO dto) {
		CommonRespDTO<List<QuerySalaryAmountRespVal>> respDto = new CommonRespDTO<>();
		log.info("HsbsRpcServiceImpl.querySalaryAmount.request -> {}", JSONObject.toJSONString(dto));
		Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("swc", "hcdm",
				"ICandidateSalaryService", "queryCandidateSalaryByOfferId", new Object[]{dto.getOfferId(),
						dto.getSalaryIdList()});

		// A null or empty reply fails early with an empty message, before the success flag is
		// read.
		if (MapUtils.isEmpty(resultMap)) {
			return respDto.returnFail("");
		}
		log.info("HsbsRpcServiceImpl.querySalaryAmount.isSuccess -> {}", resultMap.get("success"));
		Boolean isSuccess = (Boolean) resultMap.get("success");
		if (!isSuccess) {
			return respDto.returnFail(String.valueOf(resultMap.get("message")));
		}
		List<Map<String, Object>> resultList = (List<Map<String, Object>>) resultMap.get("data");

		// 判断当前用户是否有权限，用于决定是否解密显示薪酬
		Pair<Boolean, String> pair = SalaryPermissionUtils.isHasPermission(TSO_SOMK_OFFERBASE);

		List<QuerySalaryAmountRespVal> valList = new ArrayList<>(10);
		// The permission pair is fetched once above and shared by every row, so within one call
		// either all amounts are decrypted or all are masked.
		resultList.forEach(result -> {
			QuerySalaryAmountRespVal val = this.valHandle(result, pair);
			valList.add(val);
		});

		return respDto.returnSuccess(valList);
	}

	/**
	 * Same remote call and failure handling as querySalaryAmount, but every row is decrypted
	 * without consulting the permission check.
	 */
	@Override
	public CommonRespDTO<List<QuerySalaryAmountRespVal>> querySalaryAmountByNoCheckPermission(QuerySalaryAmountReqDTO dto) {
		CommonRespDTO<List<QuerySalaryAmountRespVal>> respDto = new CommonRespDTO<>();
		log.info("HsbsRpcServiceImpl.querySalaryAmount.request -> {}", JSONObject.toJSONString(dto));
		Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("swc", "hcdm",
				"ICandidateSalaryService", "queryCandidateSalaryByOfferId", new Object[]{dto.getOfferId(),
						dto.getSalaryIdList()});

		if (MapUtils.isEmpty(resultMap)) {
			return respDto.returnFail("");
		}
		log.info("HsbsRpcServiceImpl.querySalaryAmount.isSuccess -> {}", resultMap.get("success"));
		Boolean isSuccess = (Boolean) resultMap.get("success");
		if (!isSuccess) {
			return respDto.returnFail(String.valueOf(resultMap.get("message")));
		}
		List<Map<String, Object>> resultList = (List<Map<String, Object>>) resultMap.get("data");

		List<QuerySalaryAmountRespVal> valList = new ArrayList<>(10);
		resultList.forEach(result -> {
			QuerySalaryAmountRespVal val = this.valHandleWithoutPermission(result);
			valList.add(val);
		});
		return respDto.returnSuccess(valList);
	}

	private QFilter getSalaryStdItemFilter() {
		// Matches records whose bizType contains the character 3, with enable equal to "1" and
		// status equal to "C"; querySalaryCount and querySalaryInfo both use it, so changing it
		// changes the count and the list together.
		return new QFilter("bizType", "like", "%3%").and("enable", "=", "1").and("status", "=", "C");
	}

	@Override
	public CommonRespDTO<Object> candidateSalary(List<CandidateSalaryReqDTO> dtoList) {
		CommonRespDTO<Object> respDto = new CommonRespDTO<>();
		// Each DTO becomes one map, with its salary and offer entry lists nested under entryEntity
		// and entryEntityOffer.
		List<Map<String, Object>> paramList = paramHandle(dtoList);
		log.info("HsbsRpcServiceImpl.candidateSalary.request");
		Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("swc", "hcdm",
				"ICandidateSalaryService", "addCandidateSalary", new Object[]{paramList});
		log.info("HsbsRpcServiceImpl.candidateSalary.response");
		Boolean isSuccess = (Boolean) resultMap.get("success");
		if (isSuccess) {
			// No payload is returned on success; callers read only the flag.
			return respDto.returnSuccess(null);
		}
		return respDto.returnFail(String.valueOf(resultMap.get("message")));
	}

	@Override
	public Map<String, Object> saveCandidateSalary(Map<String, Object> data) {
		log.info("HsbsRpcServiceImpl.saveCandidateSalary.request：{}", data);
		Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("swc", "hcdm",
				"ICandidateSalaryService", "saveCandidateSalary", new Object[]{data});
		log.info("HsbsRpcServiceImpl.saveCandidateSalary.response：{}", resultMap);
		// 手动置空billNos
		if (resultMap.containsKey("operation_result")) {
			Map<Object, String> billNoMap = new HashMap<>(1);
			billNoMap.put("number", null);
			// The OperationResult is changed in place before the same map is returned, so callers
			// see bill numbers replaced by a map of number to null; replies without
			// operation_result pass through unchanged.
			OperationResult opResult = (OperationResult) resultMap.get("operation_result");
			opResult.setBillNos(billNoMap);
		}
		return resultMap;
	}

	@Override
	public CommonRespDTO<Object> checkPermissionOfCandidateSalaryByOfferId(Long offerId) {
		log.info("HsbsRpcServiceImpl.checkPermissionOfCandidateSalaryByOfferId.request：{}", offerId);
		CommonRespDTO<Object> respDto = new CommonRespDTO<>();
		Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("swc", "hcdm",
				"ICandidateSalaryService", "checkPermissionOfCandidateSalaryByOfferId", new Object[]{offerId});
		log.info("HsbsRpcServiceImpl.checkPermissionOfCandidateSalaryByOfferId.response：{}", resultMap);
		Boolean isSuccess = (Boolean) resultMap.get("success");
		if (isSuccess) {
			return respDto.returnSuccess(null);
		}
		return respDto.returnFail(String.valueOf(resultMap.get("message")));
	}

	/**
	 * Renames DTO fields to the keys sent to addCandidateSalary, for example offerNumber becomes
	 * offerCode and appFileId becomes recruitId; the output list keeps the input order.
	 */
	private List<Map<String, Object>> paramHandle(List<CandidateSalaryReqDTO> dtoList) {
		List<Map<String, Object>> paramList = new ArrayList<>();
		dtoList.forEach(dto -> {
			Map<String, Object> paramMap = new HashMap<>();
			paramMap.put("recruitmentType", dto.getRecruitmentType());
			paramMap.put("offerCode", dto.getOfferNumber());
			paramMap.put("recruitId", dto.getAppFileId());
			paramMap.put("entryEntity", salaryMapListHandle(dto));
			paramMap.put("entryEntityOffer", offerMapListHandle(dto));
			paramList.add(paramMap);
		});
		return paramList;
	}

	/**
	 * Emits one map per offer value with salaryStdItemOfferId and confirmedAmountOffer, so an
	 * empty offer list yields an empty entryEntityOffer list.
	 */
	private static List<Map<String, Object>> offerMapListHandle(CandidateSalaryReqDTO dto) {
		List<Map<String, Object>> offerMapList = new ArrayList<>();
		dto.getOfferValList().forEach(offerVal -> {
			Map<String, Object> entryOfferMap = new HashMap<>();
			entryOfferMap.put("salaryStdItemOfferId", offerVal.getSalaryStdItemOfferId());
			entryOfferMap.put("confirmedAmountOffer", offerVal.getConfirmedAmountOffer());
			offerMapList.add(entryOfferMap);
		});
		return offerMapList;
	}

	/**
	 * Emits one map per salary value; the amount goes under confirmedamount and the item id under
	 * salarystditemId, lower-case keys unlike the offer entries.
	 */
	private static List<Map<String, Object>> salaryMapListHandle(CandidateSalaryReqDTO dto) {
		List<Map<String, Object>> salaryMapList = new ArrayList<>();
		dto.getSalaryValList().forEach(salaryVal -> {
			Map<String, Object> entryMap = new HashMap<>();
			entryMap.put("salarystditemId", salaryVal.getSalaryStdItemId());
			entryMap.put("currencyentId", salaryVal.getCurrencyentId());
			entryMap.put("frequencyId", salaryVal.getFrequencyId());
			entryMap.put("isSend", salaryVal.getIsSend());
			entryMap.put("remark", salaryVal.getRemark());
			entryMap.put("confirmedamount", salaryVal.getAmount());
			salaryMapList.add(entryMap);
		});
		return salaryMapList;
	}

	/**
	 * 查询薪酬金额-封装出参
	 *
	 * @param result     入参
	 * @param permission 当前用户是否拥有权限的信息段
	 * @return 出参
	 */
	private QuerySalaryAmountRespVal valHandle(Map<String, Object> result, Pair<Boolean, String> permission) {
		QuerySalaryAmountRespVal val = new QuerySalaryAmountRespVal();
		String returnAmountStr;

		// 用于标识当前用户是否有权限
		if (permission.getLeft()) {
			// 若为true，则说明有权限，将被加密的薪酬值回显
			String amountStr = (String) result.get("currency");
			// Decrypts the currency entry with a fixed AES key and the HsbsConstants.ENCRYPT_128
			// setting; of the permission pair only the left flag is read, and denied rows get the
			// literal "***".
			returnAmountStr = EncrypterFactory.getAesEncrypter().decrypt(amountStr, "<SALARY_AES_KEY>", HsbsConstants.ENCRYPT_128);
		} else {
			// 若为false，说明当前用户无权限
			returnAmountStr = "***";
		}
		// The item id comes from the salarystditemoffid entry and must be a Long for the cast; it
		// is set the same way whether or not the amount was masked.
		val.setSalaryStdItemId((Long) result.get("salarystditemoffid"));
		val.setCurrency(returnAmountStr);
		return val;
	}

	/**
	 * Same mapping as the permission-aware valHandle with access granted, so the amount is always
	 * decrypted.
	 */
	private QuerySalaryAmountRespVal valHandleWithoutPermission(Map<String, Object> result) {
		QuerySalaryAmountRespVal val = new QuerySalaryAmountRespVal();
		String amountStr = (String) result.get("currency");
		String returnAmountStr = EncrypterFactory.getAesEncrypter().decrypt(amountStr, "<SALARY_AES_KEY>", HsbsConstants.ENCRYPT_128);
		val.setSalaryStdItemId((Long) result.get("salarystditemoffid"));
		val.setCurrency(returnAmountStr);

		return  val;
	}

	/**
	 * Copies id, country and createorg as raw objects, while number, name, description and
	 * fixeditem go through String.valueOf, so a missing text field becomes the string "null".
	 */
	private List<QuerySalaryInfoRespVal> valHandle(Map<String, Object> resultMap) {
		List<Map<String, Object>> stdItemList = (List<Map<String, Object>>) resultMap.get("data");
		List<QuerySalaryInfoRespVal> valList = new ArrayList<>();
		stdItemList.forEach(stdItem -> {
			QuerySalaryInfoRespVal val = new QuerySalaryInfoRespVal();
			val.setSalaryStdItemId(stdItem.get("id"));
			val.setSalaryStdItemNumber(String.valueOf(stdItem.get("number")));
			val.setSalaryStdItemName(String.valueOf(stdItem.get("name")));
			val.setCountry(stdItem.get("country"));
			val.setDescription(String.valueOf(stdItem.get("description")));
			val.setCreateOrg(stdItem.get("createorg"));
			val.setFixedItem(String.valueOf(stdItem.get("fixeditem")));
			valList.add(val);
		});
		return valList;
	}
}
