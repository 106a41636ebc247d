package kd.hr.hbp.business.service.diff;

/**
 * Stand-in for the HR platform's extension plug-in proxy factory: no customer extension is installed
 * here, so every proxy has no implementation.
 */
public class HRPlugInProxyFactory {

    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(Object defaultImpl, Class<T> type, String extPoint, Object filter) {
        return new HRPluginProxy<>((T) defaultImpl);
    }
}
