package kd.hr.hbp.business.service.diff;

import java.util.function.Function;

/**
 * Stand-in for the HR platform's extension plug-in proxy: calls the function with the implementation
 * (null when no extension is installed).
 */
public class HRPluginProxy<T> {

    private final T impl;

    HRPluginProxy(T impl) {
        this.impl = impl;
    }

    public <R> R callReplace(Function<T, R> function) {
        return function.apply(impl);
    }
}
