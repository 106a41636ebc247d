package kd.tsc.tsrbd.business.domain.intvfile;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Stand-in for tsrbd's interviewer-file helper: reads interviewer files (tsrbd_intverfile) from the store. */
public class IntvFileHelper {

    private static final IntvFileHelper INSTANCE = new IntvFileHelper();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_intverfile");

    public static IntvFileHelper getInstance() {
        return INSTANCE;
    }

    /** 用户的面试官档案，行上有 userid */
    public DynamicObject[] getIntverFileByUserId(List<Long> userIds) {
        return helper.queryOriginalArray("id,user.id as userid", new QFilter[]{new QFilter("user", "in", userIds)});
    }

    /** 面试官档案及其用户 */
    public DynamicObject[] getUserByFileId(Object[] fileIds) {
        return helper.loadDynamicObjectArray(fileIds);
    }
}
