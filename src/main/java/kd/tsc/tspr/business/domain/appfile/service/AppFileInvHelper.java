/*
 * Builds one interview summary record for each application file that belongs to the given
 * candidates. Candidate rows come from a remote hcf service, and their application files are
 * queried for organisation and position data. Interview details grouped by file id are then
 * attached to each record. The value objects are turned into generic maps through a JSON round
 * trip, and any lookup that finds nothing ends the call with an empty list.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.list.entity.AppFileIntInfoVO;
import kd.tsc.tspr.business.domain.appfile.list.entity.IntInfoVO;
import kd.tsc.tspr.business.domain.intv.service.QueryHelper;
import kd.tsc.tspr.common.entity.intv.response.IntvInfoDTO;

public class AppFileInvHelper {

	private static final Log LOG = LogFactory.getLog(AppFileInvHelper.class);

	private AppFileInvHelper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Returns an empty list when the id list is null, when no candidate rows come back or when no
	 * application files are found. Otherwise it returns one map per application file found, not
	 * one per candidate id given.
	 */
	public static List<Map<String, Object>> getCandidateIntInfo(List<Long> candidateIdList) {
		if (candidateIdList == null) {
			LOG.warn("AppFileInvHelper.candidateIdList.is null");
			return Collections.emptyList();
		}
		LOG.info("AppFileInvHelper.getCandidateIntInfo:[{}]", candidateIdList);

		DynamicObject[] dys = (DynamicObject[]) HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService",
				"getCandidateByCandidateIds", new Object[] { candidateIdList });
		if (HRArrayUtils.isEmpty(dys)) {
			LOG.warn("AppFileInvHelper.getCandidate.is null");
			return Collections.emptyList();
		}
		// Keys are application file ids and values are candidate ids. Collectors.toMap throws
		// IllegalStateException if two candidate rows share an appfileid.
		Map<Long, Long> appFile2Candidate = Arrays.stream(dys)
				.collect(Collectors.toMap(dy -> dy.getLong("appfileid"), dy -> dy.getLong("id")));
		LOG.info("AppFileInvHelper.appFile2Candidate:[{}]", appFile2Candidate);

		Set<Long> appFileIdSet = appFile2Candidate.keySet();
		if (appFileIdSet.isEmpty()) {
			LOG.warn("AppFileInvHelper.appFileIdList.is empty");
			return Collections.emptyList();
		}
		LOG.info("AppFileInvHelper.appFileIdSet:[{}]", appFileIdSet);

		String fields = "adminorg,position,modifytime";
		List<Long> appFileIdList = new ArrayList<>(appFileIdSet);
		DynamicObject[] appFileList = AppFileHelper.queryAppFiles(appFileIdList, fields);
		if (HRArrayUtils.isEmpty(appFileList)) {
			LOG.warn("AppFileInvHelper.appFileList.is empty");
			return Collections.emptyList();
		}

		// Interviews are fetched once for all files and looked up per file below. A null result
		// leaves each IntInfoList unset.
		Map<Long, List<IntvInfoDTO>> infoByAppFileIdList = QueryHelper.selectIntvInfoByAppFileIdList(appFileIdList);

		List<AppFileIntInfoVO> appFileIntInfoVOList = Lists.newArrayListWithExpectedSize(candidateIdList.size());
		for (DynamicObject appFile : appFileList) {
			AppFileIntInfoVO appFileIntInfoVO = new AppFileIntInfoVO();
			IntInfoVO intInfoVO = new IntInfoVO();
			intInfoVO.setInterviewOrg(appFile.getString("position.adminorg.name"));
			intInfoVO.setInterviewOrgId(appFile.getLong("position.adminorg.id"));
			intInfoVO.setInterviewPosId(appFile.getLong("position.id"));
			intInfoVO.setInterviewPos(appFile.getString("position.name"));
			intInfoVO.setSource(appFile.getString("position.reccategory.name"));
			if (Objects.nonNull(infoByAppFileIdList)) {
				intInfoVO.setIntInfoList(infoByAppFileIdList.get(appFile.getLong("id")));
			}
			appFileIntInfoVO.setInfo(intInfoVO);
			appFileIntInfoVO.setUpdateDate(appFile.getString("modifytime"));
			// The file id is mapped back to its candidate through appFile2Candidate, and
			// String.valueOf turns the Long into text.
			appFileIntInfoVO.setCandidateId(String.valueOf(appFile2Candidate.get(appFile.getLong("id"))));
			appFileIntInfoVOList.add(appFileIntInfoVO);
		}

		// Serialising and reparsing with fastjson turns each value object into a JSONObject, which
		// is a Map. Callers therefore get plain key-value records keyed by the value objects'
		// property names.
		String s = JSONObject.toJSONString(appFileIntInfoVOList);
		return (List<Map<String, Object>>) JSONObject.parseObject(s, List.class);
	}

}
