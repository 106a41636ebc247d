/*
 * Copies the latest exam details onto application-file records in the tspr_appfile entity. Both
 * update methods load the files keyed in the given map through getAppFiles, write one exam's
 * fields onto each file and save the whole array in a single update call.
 */
package kd.tsc.tspr.business.domain.appfile;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class AppFileDomainService {

    private AppFileDomainService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Copies the exam's name, time and result into the three last-exam fields of each loaded file.
     * A file whose map value is null gets all three cleared to null.
     */
    public static void updateAppFileExam(Map<Long, DynamicObject> appFileIdAndExamDyn) {
        DynamicObject[] appFileDyns = getAppFiles(appFileIdAndExamDyn);
        for (DynamicObject appFileDyn : appFileDyns) {
            Long appFileId = appFileDyn.getLong("id");
            DynamicObject examDyn = appFileIdAndExamDyn.get(appFileId);
            String lastExamName = null;
            String lastExamResult = null;
            Date lastExamTime = null;
            if (examDyn != null) {
                lastExamName = examDyn.getString("name");
                lastExamTime = examDyn.getDate("examtime");
                lastExamResult = examDyn.getString("result");
            }
            appFileDyn.set("lastexamatitle", lastExamName);
            appFileDyn.set("lastexamatime", lastExamTime);
            appFileDyn.set("lastexamaresult", lastExamResult);
        }
        HRBaseServiceHelper appFileService = ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile");
        appFileService.update(appFileDyns);
    }

    /**
     * Follows the same flow for the written exam, but keeps the title as a locale string and reads
     * the score as text. A null exam likewise clears all three fields.
     */
    public static void updateAppFileExamWritten(Map<Long, DynamicObject> appFileIdAndExamDyn) {
        DynamicObject[] appFileDyns = getAppFiles(appFileIdAndExamDyn);
        for (DynamicObject appFileDyn : appFileDyns) {
            Long appFileId = appFileDyn.getLong("id");
            DynamicObject examDyn = appFileIdAndExamDyn.get(appFileId);
            String score = null;
            Date lastExamTime = null;
            ILocaleString title = null;
            if (examDyn != null) {
                lastExamTime = examDyn.getDate("examtime");
                score = examDyn.getString("score");
                title = examDyn.getLocaleString("name");
            }
            appFileDyn.set("lastexamwname", title);
            appFileDyn.set("lastexamwtime", lastExamTime);
            appFileDyn.set("lastexamwscore", score);
        }
        HRBaseServiceHelper appFileService = ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile");
        appFileService.update(appFileDyns);
    }

    /**
     * Loads full records whose id is among the map's keys through an "in" filter, so the array
     * holds only ids that match a stored record.
     */
    private static DynamicObject[] getAppFiles(Map<Long, DynamicObject> appFileIdAndExamDyn) {
        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(appFileIdAndExamDyn.size());
        appFileIdAndExamDyn.forEach((appFileId, examDyn) -> appFileIds.add(appFileId));
        HRBaseServiceHelper appFileService = ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile");
        return appFileService.loadDynamicObjectArray(new QFilter("id", "in", appFileIds).toArray());
    }
}
