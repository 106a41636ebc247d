package kd.tsc.tstpm.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/** Stand-in for the resume app's ARF resume service (tstpm ARFRsmServiceApi): attachments are tstpm_arfattachment rows (arfrsm, customfilename, url). */
public class ARFRsmServiceApi {

    public DynamicObject[] queryAttachmentInfoByArfRsmId(Long arfRsmId) {
        return Store.query("tstpm_arfattachment", new QFilter("arfrsm", "=", arfRsmId)).toArray(new DynamicObject[0]);
    }
}
