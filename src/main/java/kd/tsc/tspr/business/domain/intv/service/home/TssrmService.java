package kd.tsc.tspr.business.domain.intv.service.home;

/**
 * 面试官服务层的公共接口定义.
 */
public interface TssrmService {

}
