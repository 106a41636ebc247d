package kd.tsc.tsrbs.business.domain.rsm.service;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

/**
 * Stand-in for tsrbs' resume utilities: a deep copy of a resume business object.
 */
public class ResumeUtilsHelper {

    private ResumeUtilsHelper() {
    }

    public static AppResumeBo copyResumeBo(AppResumeBo resumeBo) {
        return SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(resumeBo));
    }
}
