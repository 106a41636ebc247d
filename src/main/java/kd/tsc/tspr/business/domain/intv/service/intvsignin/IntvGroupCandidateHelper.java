/*
 * Finds today's interview group records for an applicant's application files. selectAppfileIdList
 * turns a phone number into application file ids through IntvPhoneHelper. selectCandidate queries
 * tspr_intvgroup rows whose groupcandate collection holds any of those ids and whose intvdate
 * equals the start of today, ordered by intvstarttime. selectAppfileID runs the same query, but it
 * checks only the earliest group and returns which given id appears in its candidate list.
 */
package kd.tsc.tspr.business.domain.intv.service.intvsignin;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.common.util.IntvDateUtil;

public class IntvGroupCandidateHelper {

    public static final String APPFILE_ID = "groupcandate.fbasedataid_id";
    public static final String GROUPCANDATE_FBASEDATAID_ID = "groupcandate.fbasedataid_id";
    public static final String PROPERTIES = "intvdate,intvstarttime,interviewlocation,interviewroom,id,groupcandate";
    public static final String GROUPCANDATE = "groupcandate";
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_intvgroup");

    public List<Long> selectAppfileIdList(String phone) {
        return new IntvPhoneHelper().selectAppfileIdListByPhone(phone);
    }

    public DynamicObject[] selectCandidate(List<Long> appFileIdList) {
        if (CollectionUtils.isEmpty(appFileIdList)) {
            // Returns null rather than an empty array for null or empty input, so callers must
            // null-check the result.
            return null;
        }
        // intvdate is compared for equality with the start of today, so only rows stored with
        // exactly that day-start value match.
        Date date = IntvDateUtil.getStartDate(new Date());
        QFilter qFilter = new QFilter(GROUPCANDATE_FBASEDATAID_ID, "in", appFileIdList).and("intvdate", "=", date);
        return hrBaseServiceHelper.query(PROPERTIES, qFilter.toArray(), "intvstarttime");

    }

    /**
     * 在当天面试分组的候选人中查找与给定appfile id相同的那一个，返回该appfile id
     */
    public Long selectAppfileID(List<Long> appFileIdList) {
        if (CollectionUtils.isEmpty(appFileIdList)) {
            return null;
        }
        Date date = IntvDateUtil.getStartDate(new Date());
        QFilter qFilter = new QFilter(GROUPCANDATE_FBASEDATAID_ID, "in", appFileIdList).and("intvdate", "=", date);
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(PROPERTIES, qFilter.toArray(), "intvstarttime");
        // 0L, not null, is returned when no group exists today or no id matches; null comes back
        // only for empty input.
        Long appfile=0L;
        if (dynamicObjects!=null&&dynamicObjects.length!=0){
            // Only the first row is inspected, which is the group with the earliest intvstarttime
            // because of the sort.
            DynamicObjectCollection groupcandate=dynamicObjects[0].getDynamicObjectCollection(GROUPCANDATE);
        for (int i=0;i< groupcandate.size();i++){
            Long candidateId=(Long) groupcandate.get(i).get("fbasedataid_id");
            for(Long appFileId: appFileIdList){
                if (candidateId.equals(appFileId)){
                    // There is no break, so if several given ids appear in the group, the last one
                    // matched in the loop is returned.
                    appfile=appFileId;
                }
            }
        }}
        return appfile;

}

}
