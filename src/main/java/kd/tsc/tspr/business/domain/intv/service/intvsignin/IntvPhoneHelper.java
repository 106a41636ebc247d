/*
 * Maps a phone number to the ids of tspr_appfile records whose phone field equals it. Ids come
 * back in query order, and an empty list, never null, is returned when nothing matches.
 * IntvGroupCandidateHelper.selectAppfileIdList uses it, and its empty result makes selectCandidate
 * and selectAppfileID return early.
 */
package kd.tsc.tspr.business.domain.intv.service.intvsignin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.ArrayUtils;

public class IntvPhoneHelper {
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_appfile");

    public List<Long> selectAppfileIdListByPhone(String phone) {
        QFilter filter = new QFilter("phone", "=", phone);
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(
                "id", filter.toArray());
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }
        List<DynamicObject> appFileList = new ArrayList<>(dynamicObjects.length);
        Collections.addAll(appFileList, dynamicObjects);
        if (CollectionUtils.isEmpty(appFileList)) {
            return Collections.emptyList();
        }
        // Reads the id field of each row into a boxed Long list.
        return appFileList.stream().map(appFile -> appFile.getLong("id")).collect(Collectors.toList());
    }
    }
