package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;

/** Stand-in for the tsrbd request context shortcuts: the current user and org of the platform's context. */
public class TSCRequestContext {

    public static Long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static String getUserName() {
        return RequestContext.get().getUserName();
    }

    public static Long getOrgId() {
        return RequestContext.get().getOrgId();
    }
}
