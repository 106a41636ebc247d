/*
 * Static registry from scene keys to one shared instance of each of the three IBizHandleService
 * handlers, created when the class loads.
 */
package kd.tsc.tspr.business.domain.tsrsc;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tsc.tspr.business.domain.tsrsc.impl.HdmHandleServiceImpl;
import kd.tsc.tspr.business.domain.tsrsc.impl.HomHandleServiceImpl;
import kd.tsc.tspr.business.domain.tsrsc.impl.HtmHandleServiceImpl;

/**
 * 业务处理场景工厂
 */
public class BizHandleFactory {

    private static Map<String, IBizHandleService> serviceMap = Maps.newHashMapWithExpectedSize(3);

    static {
        serviceMap.put("HdmRegService", new HdmHandleServiceImpl());
        serviceMap.put("HomConfirmService", new HomHandleServiceImpl());
        serviceMap.put("HtmRegService", new HtmHandleServiceImpl());
    }

    /**
     * 获取业务处理实现类
     * @param key
     * @return
     */
     public static IBizHandleService getBizService(String key) {
        // Returns null for any key not registered in the static block, so callers need a null
        // check before calling handle.
        return serviceMap.get(key);
    }


}
