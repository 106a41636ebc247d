/*
 * Scheduled task that finds resume filter task records created more than three days ago whose
 * filter feedback status is still "1". It moves those records to "2" in t_tspr_resscrtask and
 * stamps a fresh modify time. It then has AppFileDataHelper refresh the filter feedback data on
 * their application files. The table update always runs before the application file refresh.
 */
package kd.tsc.tspr.business.domain.task.service;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Joiner;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tspr.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResumeFilterTask extends AbstractTask{

    private static final Logger log = LoggerFactory.getLogger(ResumeFilterTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        log.info("ResumeFilterTask execute({},{})", JSON.toJSONString(requestContext), map);
        // The cutoff is three days before now. Run at 10:00 on the 10th, the filter keeps records
        // created before 10:00 on the 7th, and Calendar.add handles month and year rollover.
        int amount = -3;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, amount);
        DynamicObject[] dynamicObjects = ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.loadDynamicObjectArray(
                new QFilter[]{
                        // 3天前过滤
                        new QFilter("createtime", "<", calendar.getTime()),
                        // 过滤结果反馈未反馈
                        new QFilter("filterfeedbackstatus", "=", "1")
                }
        );
        // When no record matches, neither the SQL update nor the application file refresh runs.
        if (dynamicObjects == null || dynamicObjects.length == 0){
            return;
        }
        // These ids fill the IN list of the update. The WHERE clause also re-checks status "1", so
        // a row whose status changed after loading is skipped.
        List<Long> updateIdList = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        // 更新投递智能筛选服务反馈
        String updateSql = "update t_tspr_resscrtask set FFILTERFEEDBACKSTATUS = ?, FMODIFYTIME = ? where FFILTERFEEDBACKSTATUS = ? and FID IN (" + Joiner.on(",").skipNulls().join(updateIdList) + ")";
        // Parameters bind in order: new status "2", the current time, then old status "1". The
        // application file ids passed next are de-duplicated, because several filter records may
        // point to one file.
        HRDBUtil.update(TSCBaseConstants.DB_ROUTE_TSC, updateSql, new Object[]{"2", Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()), "1"});
        // 更新附件简历上的筛选反馈数据
        AppFileDataHelper.updateAppFileFilterFeedBackData(Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("appfile.id")).distinct().collect(Collectors.toList()));

    }
}
