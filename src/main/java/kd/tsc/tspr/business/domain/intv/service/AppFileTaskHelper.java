/*
 * Gives a single shared entry point for reading records of the tspr_appfiletask entity. It has a
 * private constructor and a nested holder, so the one instance is built when the holder class is
 * first used.
 */
package kd.tsc.tspr.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 异步任务
 *
 */
public class AppFileTaskHelper {
    /**
     * Returns the holder's instance, which is created when Instance is first loaded.
     */
    public static AppFileTaskHelper getInstance() {
        return Instance.APP_FILE_TASK;
    }

    public static class Instance {
        private static final AppFileTaskHelper APP_FILE_TASK = new AppFileTaskHelper();
    }

    private AppFileTaskHelper() {
    }

    /**
     * All reads in this class go through this one helper, which is bound to the tspr_appfiletask
     * entity.
     */
    private static final HRBaseServiceHelper APPFILETASKSERVICEHELPER = new HRBaseServiceHelper("tspr_appfiletask");

    /**
     * 根据条件获取异步任务
     * @param qFilter
     *          过滤条件
     * @return DynamicObject的异步任务
     */
    public DynamicObject getAppFileTask(QFilter qFilter){
        // Returns one record matching the filter.
        return APPFILETASKSERVICEHELPER.loadDynamicObject(qFilter);
    }

    /**
     * 根据条件获取异步任务
     * @param fields
     *          字段
     * @param qFilters
     *          过滤条件
     * @return DynamicObject的异步任务
     */
    public DynamicObject[] getAppFileTasks( String fields, QFilter[] qFilters){
        // Only the listed fields are selected, so callers should read no other property from the
        // results.
        return APPFILETASKSERVICEHELPER.query(fields, qFilters);
    }
}
