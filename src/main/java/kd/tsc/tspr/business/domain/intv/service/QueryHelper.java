/*
 * Builds interview summaries per application: it loads the enabled "tspr_intvevl" evaluations for
 * the given application ids, then loads the "tsrbd_intverfile" interviewer files for their
 * interviewers. Each evaluation is turned into an IntvInfoDTO by combining it with its
 * interviewer's file. The result maps each application id to its DTO list. Null, not an empty map,
 * is returned when the input list is empty, when no evaluation matches or when no interviewer file
 * matches.
 */
package kd.tsc.tspr.business.domain.intv.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tsc.tspr.common.entity.intv.response.IntvInfoDTO;
import kd.tsc.tspr.common.util.IntvDateUtil;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;

import org.apache.commons.collections4.CollectionUtils;

public class QueryHelper {

	public static Map<Long, List<IntvInfoDTO>> selectIntvInfoByAppFileIdList(List<Long> appFileIdList) {
		if (CollectionUtils.isEmpty(appFileIdList)) {
			// Callers must check for null here and at the two later exits; no empty map is ever
			// returned.
			return null;
		}
		// 根据简历库主表id，查面试评价单主表数据
		QFilter intvEvlFilter = new QFilter("application", "in", appFileIdList).and("enable", "=", "1");
		List<DynamicObject> intvEvlList = BaseHelper.selectByFilter(intvEvlFilter.toArray(), "tspr_intvevl");
		if (CollectionUtils.isEmpty(intvEvlList)) {
			return null;
		}
		// Distinct ids keep each interviewer once in the "in" filter of the next query.
		List<Long> intverIdList = intvEvlList.stream()
				.map(intvEvl -> intvEvl.getLong("interviewer.id"))
				.distinct()
				.collect(Collectors.toList());
		QFilter intverFilter = new QFilter("user", "in", intverIdList);
		List<DynamicObject> intverFileList = BaseHelper.selectByFilter(intverFilter.toArray(), "tsrbd_intverfile");
		// When no interviewer has a file, the whole result is null even though evaluations were
		// found.
		if (CollectionUtils.isEmpty(intverFileList)) {
			return null;
		}
		Map<Long, List<DynamicObject>> intverFileMap = intverFileList.stream()
				.collect(Collectors.groupingBy(intverFile -> intverFile.getLong("user.id")));
		// Only applications with at least one enabled evaluation get an entry; other requested ids
		// are absent from the map.
		Map<Long, List<DynamicObject>> intvEvlMap = intvEvlList.stream()
				.collect(Collectors.groupingBy(intvEvl -> intvEvl.getLong("application.id")));
		// 将DynamicObject转成IntvInfoDTO
		Map<Long, List<IntvInfoDTO>> map = new HashMap<>();
		intvEvlMap.forEach((appId, intvEvlGroupList) -> {
			List<IntvInfoDTO> intvInfoDTOList = intvEvlGroupList.stream()
					.map(intvEvl -> {
						List<DynamicObject> intverFileMapList = intverFileMap.get(intvEvl.getLong("interviewer.id"));
						// If several files share one user, only the first is used; an interviewer
						// without a file yields a DTO with no name, picture or type names.
						DynamicObject intverFile = CollectionUtils.isEmpty(intverFileMapList) ? null : intverFileMapList.get(0);
						return setIntvInfoDTOHandle(intvEvl, intverFile);
					}).collect(Collectors.toList());
			map.put(appId, intvInfoDTOList);
		});
		return map;
	}

	private static IntvInfoDTO setIntvInfoDTOHandle(DynamicObject intvEvl, DynamicObject intvFile) {
		IntvInfoDTO dto = new IntvInfoDTO();
		// The picture and name come from the file's user and are skipped when either the file or
		// its user is null.
		Optional.ofNullable(intvFile).map(file -> file.getDynamicObject("user")).ifPresent(user -> {
			dto.setIntverHeadPicture(user.getString("picturefield"));
			dto.setIntverName(user.getString("name"));
		});
		DynamicObjectCollection intverFileEntryList = intvFile == null ? null : intvFile.getDynamicObjectCollection("tsrbd_intverfileentry");
		if (CollectionUtils.isNotEmpty(intverFileEntryList)) {
			// Duplicate type names across file entries are removed, keeping the first-seen order.
			List<String> intverTypeNameList = intverFileEntryList.stream()
					.map(intverFileEntry -> intverFileEntry.getString("intvertypename"))
					.distinct()
					.collect(Collectors.toList());
			dto.setIntverTypeNameList(intverTypeNameList);
		}
		Optional.ofNullable(intvEvl.getDynamicObject("round")).ifPresent(intvRound -> {
			dto.setIntvTheme(intvRound.getString("interviewtheme.name"));
		});
		Optional.ofNullable(intvEvl.getDynamicObject("intvgroup")).ifPresent(intvGroup -> {
			Date intvDate = intvGroup.getDate("intvdate");
			Long intvStartTime = intvGroup.getLong("intvstarttime");
			// The interview date and the group's start time are merged by IntvDateUtil into one
			// Date for the DTO.
			Date intvDateTime = IntvDateUtil.getIntvDateTime(intvDate, intvStartTime);
			dto.setIntverTime(intvDateTime);
		});
		// Content is filled only when both handlestatus and interviewstatus differ from "A"; for
		// example, handlestatus "B" with interviewstatus "A" leaves the content unset.
		if (!"A".equals(intvEvl.getString("handlestatus")) && !"A".equals(intvEvl.getString("interviewstatus"))) {
			dto.setIntvContent(intvEvl.getString("interviewcontent"));
		}
		return dto;
	}

}
