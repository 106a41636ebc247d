/*
 * Registry that maps a target name to the ProducerStrategyService that handles it. The four
 * entries are filled once in the static initializer and only read afterwards. handleExecution
 * looks up the name and calls handle on the result.
 */
package kd.tsc.tspr.business.domain.mq.producer;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tsc.tspr.business.domain.mq.producer.appfile.BreakupOnbrdProducer;
import kd.tsc.tspr.business.domain.mq.producer.hcdm.Tspr2HcdmProducer;
import kd.tsc.tspr.business.domain.mq.producer.offer.Tspr2OfferProducer;
import kd.tsc.tspr.business.domain.mq.producer.tstpm.Tspr2TstpmProducer;

/**
 * 生产者处理类
 */
public class ProducerExecution {

    /**
     * handle策略map
     */
    private static final Map<String, ProducerStrategyService> HANDLE_STRATEGY_SERVICE_HASH_MAP = Maps.newHashMapWithExpectedSize(16);

    static {
        HANDLE_STRATEGY_SERVICE_HASH_MAP.put("offer", new Tspr2OfferProducer());
        HANDLE_STRATEGY_SERVICE_HASH_MAP.put("tstpm", new Tspr2TstpmProducer());
        HANDLE_STRATEGY_SERVICE_HASH_MAP.put("hcdm", new Tspr2HcdmProducer());
        HANDLE_STRATEGY_SERVICE_HASH_MAP.put("onbrd", new BreakupOnbrdProducer());
    }

    public static ProducerStrategyService getHandleInstance(String handleType) {
        return HANDLE_STRATEGY_SERVICE_HASH_MAP.get(handleType);
    }

    public static void handleExecution(String handleType, Object obj) {
        // An unregistered handleType yields null from the lookup, so this call throws
        // NullPointerException.
        getHandleInstance(handleType).handle(obj);
    }


}
