/*
 * Static queries against the "tspr_qacheck" entity through one shared HRBaseServiceHelper. They
 * return the number of qualification checks that the current user still holds in the TEMP audit
 * status, a single check by primary key, and every check for one application file, newest first.
 */
package kd.tsc.tspr.business.domain.appfile.qacheck;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.common.constants.appfile.qacheck.AppFileQACheckConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @Description 资格审查数据帮助类
 * 1. 获取未办理的资格审查数据数量
 * 2. 根据资格审查id获取资格审查数据
 * 3. 根据应聘档案id获取资格审查数据集合
 */
public class QACheckDataHelper {

    private static final Log logger = LogFactory.getLog(QACheckDataHelper.class);

    private static HRBaseServiceHelper service = new HRBaseServiceHelper("tspr_qacheck");

    private QACheckDataHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * @description 获取未办理的资格审查数据数量 逻辑
     * 1. 按办理人查询
     * 2. 拼装过滤条件
     * @return int
     */
    public static int getUnQACheckNum() {
        logger.info("QACheckDataHelper.getUnQACheckNum");
        // The handler must equal the user id from the request context, so the count covers only
        // the current user's checks.
        QFilter handlerQFilter = new QFilter("handler", "=", TSCRequestContext.getUserId());
        QFilter statusQFilter = new QFilter("auditstatus", "=", AppFileQACheckConstants.AuditStatus.TEMP.getStatus());
        QFilter[] qFilterArr = {handlerQFilter, statusQFilter};
        // try-with-resources closes the DataSet once the count on the "id" column is returned.
        try (DataSet rows = service.queryDataSet("getUnQACheckNum", "id", qFilterArr)) {
            return rows.count("id", true);
        }
    }

    /**
     * @description 根据id获取资格审查数据
     * @param id 资格审查id
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public static DynamicObject getQACheckById(Long id) {
        return service.queryOne(id);
    }

    /**
     * @description 根据应聘档案id获取资格审查数据集合
     * @param appFileId id
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    public static DynamicObject[] getQACheckByAppFileId(Long appFileId) {
        QFilter qFilter = new QFilter("appfile", "=", appFileId);
        // Results are sorted by createtime descending, so the most recent check for the file comes
        // first.
        return service.query("id,appfile,createtime,handler,description,handletime,auditstatus,recrustg,result", qFilter.toArray(), " createtime desc");
    }
}
