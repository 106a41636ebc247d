package kd.bos.context;

import java.io.Serializable;

/** Stand-in for the platform's request context: who is calling, carried into pool threads. */
public class RequestContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<RequestContext>() {
        @Override
        protected RequestContext initialValue() {
            return new RequestContext();
        }
    };

    private long currUserId = 1L;

    private String userName = "administrator";

    private long orgId = 1L;

    private String tenantId = "tenant";

    private String accountId = "account";

    private String globalSessionId = "session";

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public static RequestContext copy(RequestContext context) {
        RequestContext copy = new RequestContext();
        copy.currUserId = context.currUserId;
        copy.userName = context.userName;
        copy.orgId = context.orgId;
        copy.tenantId = context.tenantId;
        copy.accountId = context.accountId;
        copy.globalSessionId = context.globalSessionId;
        return copy;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }
}
