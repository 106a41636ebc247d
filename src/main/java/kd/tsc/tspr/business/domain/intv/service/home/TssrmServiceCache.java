/*
 * Hands out one shared instance per TssrmService class, created by reflection on first request and
 * cached by class name.
 */
package kd.tsc.tspr.business.domain.intv.service.home;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class TssrmServiceCache {

  private static final int MAX_SIZE = 16;
  private static final int EXPIRE_AFTER_WRITE_TIME = 30;
  private static final String EXCEPTION_CODE = "99999";
  private static final String EXCEPTION_MSG = "TssrmServiceCache.get";


  private TssrmServiceCache(){}


  /**
   * Holds at most 16 instances, each dropped 30 minutes after creation or, since values are weak,
   * once nothing else references it; a later get then builds a new one.
   */
  private static Cache<String, TssrmService> cache = CacheBuilder.newBuilder().
      maximumSize( MAX_SIZE ).
      expireAfterWrite( EXPIRE_AFTER_WRITE_TIME, TimeUnit.MINUTES).
      weakValues().
      build();


  /**
   * 获取缓存的服务实例，不存在时创建.
   */
  public static TssrmService get( Class clazz ) {
    try {
      return cache.get( clazz.getName(), () -> (TssrmService) clazz.newInstance());
    } catch ( ExecutionException e ) {
      // A checked failure while constructing the instance arrives as ExecutionException and is
      // rethrown as KDException with code 99999.
      throw new KDException( new ErrorCode( EXCEPTION_CODE, EXCEPTION_MSG + e),
          new Object[ 0 ] );
    }
  }

}
