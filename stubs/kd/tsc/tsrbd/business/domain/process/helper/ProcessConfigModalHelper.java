package kd.tsc.tsrbd.business.domain.process.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Stand-in for the recruitment process configuration: per process, stage and recruitment type, the list fields
 * (tsrbd_procfieldcfg: isdisplay, field.ctrlkey) and operations (tsrbd_procopcfg: islistdisplay, operate.ctrlkey).
 */
public class ProcessConfigModalHelper {

    private ProcessConfigModalHelper() {
    }

    public static DynamicObject[] getFieldConfig(long procId, long stgId, long recruType) {
        return new HRBaseServiceHelper("tsrbd_procfieldcfg").query("isdisplay,field.ctrlkey", getFilter(procId, stgId, recruType));
    }

    public static DynamicObject[] getOperateConfig(long procId, long stgId, long recruType) {
        return new HRBaseServiceHelper("tsrbd_procopcfg").query("islistdisplay,operate.ctrlkey", getFilter(procId, stgId, recruType));
    }

    private static QFilter[] getFilter(long procId, long stgId, long recruType) {
        QFilter qFilter = new QFilter("rqmtproc", "=", procId);
        qFilter.and("recrustg", "=", stgId);
        qFilter.and("recrutyp", "=", recruType);
        return qFilter.toArray();
    }
}
