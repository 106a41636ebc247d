package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

/**
 * Stand-in for the platform's service dispatcher: calls to other apps' services reach the stand-in
 * service registered for (app, service); its public method of the called name whose parameters take the
 * arguments is invoked by reflection.
 * <p>
 * A service is registered either by {@link #register(String, String, Object)} or by a line
 * {@code <app>.<service>=<class with a no-arg constructor>} in {@code kd/bos/servicehelper/services.properties}
 * (read once, the object made on first call). A call to a service registered neither way fails.
 */
public class DispatchServiceHelper {

    private static final String SERVICES = "kd/bos/servicehelper/services.properties";

    private static final Map<String, Object> REGISTRY = new ConcurrentHashMap<>();

    private static Properties serviceClasses;

    private DispatchServiceHelper() {
    }

    /**
     * 注册应用服务的实现（替换已注册的）
     *
     * @param appId       应用，如 "tso"
     * @param serviceName 服务名，如 "offerBaseServiceApi"
     * @param service     实现对象
     */
    public static void register(String appId, String serviceName, Object service) {
        REGISTRY.put(appId + "." + serviceName, service);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return invoke(appId, serviceName, methodName, params);
    }

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        return invoke(appId, serviceName, methodName, params);
    }

    private static Object invoke(String appId, String serviceName, String methodName, Object[] params) {
        Object service = getService(appId + "." + serviceName);
        Object[] args = params == null ? new Object[0] : params;
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new KDBizException(String.valueOf(e.getCause()));
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e.getMessage());
                }
            }
        }
        throw new KDBizException("no method " + methodName + " in service " + appId + "." + serviceName);
    }

    private static Object getService(String key) {
        return REGISTRY.computeIfAbsent(key, k -> {
            String className = serviceClasses().getProperty(k);
            if (className == null) {
                throw new KDBizException("service " + k + " is not registered.");
            }
            try {
                return Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new KDBizException("service " + k + " cannot be made: " + e);
            }
        });
    }

    private static synchronized Properties serviceClasses() {
        if (serviceClasses == null) {
            serviceClasses = new Properties();
            try (InputStream in = DispatchServiceHelper.class.getClassLoader().getResourceAsStream(SERVICES)) {
                if (in != null) {
                    serviceClasses.load(in);
                }
            } catch (IOException e) {
                throw new KDBizException(e.getMessage());
            }
        }
        return serviceClasses;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null ? types[i].isPrimitive() : !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        return type == double.class ? Double.class : Object.class;
    }
}
