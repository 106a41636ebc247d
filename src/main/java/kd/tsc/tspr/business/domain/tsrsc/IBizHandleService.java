/*
 * Contract for scene handlers. Each handle method reads the record id via getRecordIdHandle,
 * fetches employee data through the shared RPC services and builds its parameter map with
 * employeeMapHandle.
 */
package kd.tsc.tspr.business.domain.tsrsc;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsrbs.business.domain.rpc.IHrRpcService;
import kd.tsc.tsrbs.business.domain.rpc.IHrmpRpcService;
import kd.tsc.tsrbs.business.domain.rpc.impl.HrRpcServiceImpl;
import kd.tsc.tsrbs.business.domain.rpc.impl.HrmpRpcServiceImpl;

/**
 * 业务处理场景实现类-接口
 */
public interface IBizHandleService {

    Log log = LogFactory.getLog(IBizHandleService.class);

    /**
     * Interface fields are implicitly static and final, so every handler shares these RPC service
     * instances.
     */
    IHrRpcService hrService = new HrRpcServiceImpl();

    IHrmpRpcService hrmpService = new HrmpRpcServiceImpl();

    /**
     * 处理分支场景
     * @param dynamicObject
     */
    void handle(DynamicObject dynamicObject);

    /**
     * 拿到recordId
     * @param dynamicObject
     * @return
     */
    default Long getRecordIdHandle(DynamicObject dynamicObject){
        String content = dynamicObject.getString("msgcontent");
        // msgcontent holds a Base64 string of a serialized Map. The recordId entry inside must be
        // a Long, or the cast on return fails.
        Map<String, Object> contentMap = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(content);
        return (Long) contentMap.get("recordId");
    }

    /**
     * 拿到员工参数转为map
     * @param employeeMap
     * @return
     */
    default Map<String,Object> employeeMapHandle(Map<String, Object> employeeMap) {
        // Renames the HR keys to the ones AppFileAndCandidateHelper reads. Handlers may then
        // overwrite laborreltime with a scene-specific date.
        Map<String,Object> map = Maps.newHashMapWithExpectedSize(16);
        map.put("candidateId",employeeMap.get("candidate_id"));
        map.put("laborrelstatus",employeeMap.get("laborrelstatus_id"));
        map.put("laborreltime",employeeMap.get("startdate"));
        return map;
    }

}
