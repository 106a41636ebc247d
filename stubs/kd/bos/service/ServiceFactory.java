package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.permission.api.PermissionService;

/**
 * Stand-in for the platform's service factory: the platform services the module looks up by interface.
 * The permission service has no data rules here (none is set up for any permission item), so it
 * restricts nothing beyond the grants.
 */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(PermissionService.class, (PermissionService) (userId, appId, entityNumber, permItemId, orgIds) -> null);
    }

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        return (T) SERVICES.get(serviceClass);
    }
}
