/*
 * Here and in getUserInfoByID below, selectProperties is ignored: the whole stored bos_user row
 * comes back with every property it carries, whereas the platform loads only the listed
 * properties.
 */
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.store.Store;

/**
 * Stand-in for the platform's user service: users are the {@code bos_user} rows of the store (name,
 * phone, email, useropenid...); the current user is the request context's.
 */
public class UserServiceHelper {

    public static final String USER = "bos_user";

    private UserServiceHelper() {
    }

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /**
     * 当前用户；不在用户表中时为请求上下文中的用户（ID、名称）
     */
    public static DynamicObject getCurrentUser(String selectProperties) {
        DynamicObject user = Store.get(USER, getCurrentUserId());
        if (user == null) {
            user = new DynamicObject(USER);
            user.set("id", getCurrentUserId());
            user.set("name", RequestContext.get().getUserName());
        }
        return user;
    }

    public static DynamicObject getUserInfoByID(long userId, String selectProperties) {
        return Store.get(USER, userId);
    }

    public static Map<String, Object> getUserInfoByID(Long userId) {
        DynamicObject user = Store.get(USER, userId);
        Map<String, Object> info = new HashMap<>();
        if (user != null) {
            for (String name : user.propertyNames()) {
                info.put(name, user.get(name));
            }
        }
        return info;
    }

    /**
     * 按用户ID取用户的字段值（多语言字段 name 为 OrmLocaleValue），按给出的用户ID顺序
     */
    public static List<Map<String, Object>> get(List<Long> userIds, String[] fields, String[] orderBy) {
        List<Map<String, Object>> users = new ArrayList<>(userIds.size());
        for (Long userId : userIds) {
            DynamicObject user = Store.get(USER, userId);
            if (user == null) {
                continue;
            }
            Map<String, Object> info = new HashMap<>();
            info.put("id", user.getPkValue());
            for (String field : fields) {
                Object value = user.get(field);
                info.put(field, "name".equals(field) && !(value instanceof OrmLocaleValue)
                        ? new OrmLocaleValue(OrmLocaleValue.getLocaleValue(value)) : value);
            }
            users.add(info);
        }
        return users;
    }
}
