package kd.tsc.tsrbs.business.domain.rsm.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;

/**
 * Stand-in for tsrbs' resume building: a new (unsaved) {@code tstpm_rsm} row from typed-in information
 * (fullname, phone, email).
 */
public class AddResumeBizServiceHelper {

    private static final AddResumeBizServiceHelper INSTANCE = new AddResumeBizServiceHelper();

    public static AddResumeBizServiceHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject generateResumeInfo(ResumeInfo resumeInfo) {
        DynamicObject rsm = new DynamicObject("tstpm_rsm");
        rsm.set("fullname", new OrmLocaleValue(resumeInfo.getName()));
        rsm.set("phone", resumeInfo.getPhone());
        rsm.set("email", resumeInfo.getEmail());
        return rsm;
    }
}
