/*
 * Reads user data from the bos_user entity through one shared service helper. Two static methods
 * map between open ids and user ids. Instance methods, reached through the holder singleton, load
 * profile fields and main departments.
 */
package kd.tsc.tspr.business.domain.intv.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

/**
 * @description: 用户
 */
public class BosUserServiceHelper {
    /**
     * Shared by the static and the instance methods alike.
     */
    private static final HRBaseServiceHelper BOS_USER = new HRBaseServiceHelper("bos_user");
    /**
     * Both static lookups select only these two fields, so either result can map open ids to ids
     * or back.
     */
    private static final String SELECT_PROPERTIES = "useropenid,id";
    /**
     * @description: 用openid查出userid
     * @return: kd.bos.dataentity.entity.DynamicObject[]
     */
    public static DynamicObject[] queryUserIdByOpenIds(List<String> openIds) {
        // An "in" filter, so an empty list matches no users.
        QFilter filter = new QFilter("useropenid", "in", openIds);
        return BOS_USER.query(SELECT_PROPERTIES, new QFilter[]{filter});
    }
    public static DynamicObject[] queryOpenIdsByUserIds(List<Long> ids) {
        QFilter filter = new QFilter("id", "in", ids);
        return BOS_USER.query(SELECT_PROPERTIES, new QFilter[]{filter});
    }

    /**
     * 获取 用户库用户信息 信息
     * @param Ids user ids
     * @return 用户库用户信息信息
     */
    public DynamicObject[] getUser(List<Long> Ids) {
        // Loads the profile fields together with every department entry and its part-time flag.
        return BOS_USER.queryOriginalArray(
                TSCBaseUtils.getSelectPropertiesString(new String[]{"phone", "email", "gender", "id", "name", "number", "entryentity.dpt.id", "entryentity.ispartjob","useropenid","picturefield"}), new QFilter[]{new QFilter("id", "in", Ids)});
    }

    /**
     * 获取 用户库用户信息 信息
     * @param Id user id
     * @return 用户库用户信息信息
     */
    public DynamicObject getUser(Long Id) {
        // The single id is still given to an "in" filter, and queryOne returns one matching user.
        return BOS_USER.queryOne(
                TSCBaseUtils.getSelectPropertiesString(new String[]{"phone", "email", "gender", "id", "name", "number", "entryentity.dpt.id", "entryentity.ispartjob","useropenid","picturefield"}), new QFilter[]{new QFilter("id", "in", Id)});
    }

    /**
     * 获取用户主任职部门
     */
    public Map<Long, DynamicObject> getUserMainDept(List<Long> userIds) {
        QFilter idFilter = new QFilter("id", "in", userIds);
        // Keeps only entry rows whose part-time flag is "0", so each row is a non-part-time
        // position.
        QFilter partFilter = new QFilter("entryentity.ispartjob", "=", "0");
        DynamicObject[] userDept = BOS_USER.queryOriginalArray("id, entryentity.dpt.id deptid," + "entryentity.dpt.name name", new QFilter[]{idFilter, partFilter});
        // Keys the rows by user id. Collectors.toMap throws IllegalStateException if two rows have
        // the same id, for example a user with two non-part-time entries.
        return Arrays.stream(userDept).collect(Collectors.toMap(obj -> obj.getLong("id"), obj ->
                obj));
    }


    /**
     * Holder class, so the instance is built the first time getInstance is called.
     */
    private static class BosUserServiceHelperHolder{
        private static final BosUserServiceHelper INSTANCE = new BosUserServiceHelper();
    }

    private BosUserServiceHelper(){}

    public static BosUserServiceHelper getInstance(){
        return BosUserServiceHelper.BosUserServiceHelperHolder.INSTANCE;
    }
}
