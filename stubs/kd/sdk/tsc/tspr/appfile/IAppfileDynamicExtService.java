package kd.sdk.tsc.tspr.appfile;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the SDK extension point of the appfile: customers set the appfile's quit information
 * from the quit bill. No implementation is installed here.
 */
public interface IAppfileDynamicExtService {

    void depReasonExt(DynamicObject appFile, Map<String, Object> htmQuitBillMap);
}
