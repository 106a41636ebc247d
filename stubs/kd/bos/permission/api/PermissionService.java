package kd.bos.permission.api;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's permission service (reached through ServiceFactory): data rules of a
 * permission item.
 */
public interface PermissionService {

    QFilter getDataRuleWithoutDim(long userId, String appId, String entityNumber, String permItemId, List<Long> orgIds);
}
