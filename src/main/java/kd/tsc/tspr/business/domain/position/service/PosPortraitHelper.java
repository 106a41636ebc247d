package kd.tsc.tspr.business.domain.position.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tspr.business.domain.position.service.enums.PosPortraitOperateEnum;
import kd.tsc.tsrbd.business.domain.common.entity.BizResults;

/**
 *  @desc:   画像信息同步到AI引擎
 *
 */
public class PosPortraitHelper {
    private static final Log logger = LogFactory.getLog(PosPortraitHelper.class);
    private DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    public static final String CACHE_KEY_PREFIX_PORTRAIT_POS_ID ="portrait_id_";
    public static final String CACHE_KEY_PREFIX_PORTRAIT_STATUS ="portrait_status_";
    /**
     * Returned when a save is refused because the portrait status is still "edit".
     */
    public static final Integer CODE_SAVE_PORTRAIT_FIRST = -10;//提交时需要先保存画像
    public static final Integer CODE_HAVE_PORTRAIT = 20;//区分画像按钮
    public static final Integer CODE_NO_PORTRAIT = -20;//区分画像按钮

    /**
     * For the portrait button, this builds the label from positionInfo and caches it under
     * portrait_id_<positionId> (for example portrait_id_42), returning it as data. If no label is
     * built, it falls through and returns plain success with no data.
     */
    public BizResult operate(Long positionId,String positionInfo,PosPortraitOperateEnum posPortraitOperateEnum) {
        logger.info("PosPortraitHelper.operate.params.positionId：{};positionInfo:{};posPortraitOperateEnum:{}",positionId,positionInfo,posPortraitOperateEnum.getCode());
        //画像功能
        if(HRStringUtils.equals(posPortraitOperateEnum.getCode(), PosPortraitOperateEnum.POS_PORTRAIT_BTN.getCode())){
            JSONObject completeTag = PositionLabelServiceHelper.getInstance().getLabelByPositionInfo(positionInfo);
            if(null != completeTag ){
                String data = completeTag.toJSONString();
                // A lifetime of Integer.MAX_VALUE days means the entry has effectively no expiry
                // and is replaced only by a later put.
                cache.put(CACHE_KEY_PREFIX_PORTRAIT_POS_ID + positionId, data, Integer.MAX_VALUE, TimeUnit.DAYS);
                BizResult<String> bizResult = BizResults.success();
                bizResult.setData(data);
                return bizResult;
            }
        }
        //保存操作
        if(saveOperate(posPortraitOperateEnum,positionId)){
            return BizResults.failed(CODE_SAVE_PORTRAIT_FIRST,"please save portrait first");
        }

        //提交操作
        if (HRStringUtils.equals(posPortraitOperateEnum.getCode(), PosPortraitOperateEnum.COMMIT.getCode())){
            commitOperate(positionId,positionInfo,posPortraitOperateEnum);
        }
        return BizResults.success();
    }

    /**
     * Positions are processed in map iteration order, and processing stops at the first refused
     * save. Positions handled before that point have already been synced or cached.
     */
    public BizResult operates(Map<Long, String> positionMap,PosPortraitOperateEnum posPortraitOperateEnum) {
        logger.info("PosPortraitHelper.operate.params.positionMap：{};posPortraitOperateEnum:{}", JSON.toJSONString(positionMap),posPortraitOperateEnum.getCode());
        for (Map.Entry<Long, String> entry : positionMap.entrySet()) {
            Long positionId = entry.getKey();
            String positionInfo = entry.getValue();
            //画像功能
            if(HRStringUtils.equals(posPortraitOperateEnum.getCode(), PosPortraitOperateEnum.POS_PORTRAIT_BTN.getCode())){
                updatePorCache(positionId,positionInfo);
            }
            //保存操作
            if(saveOperate(posPortraitOperateEnum,positionId)){
                return BizResults.failed(CODE_SAVE_PORTRAIT_FIRST,"please save portrait first");
            }
            //提交操作
            if (HRStringUtils.equals(posPortraitOperateEnum.getCode(), PosPortraitOperateEnum.COMMIT.getCode())){
                commitOperate(positionId,positionInfo,posPortraitOperateEnum);
            }
        }
        return BizResults.success();
    }

    private void updatePorCache(Long positionId,String positionInfo){
        JSONObject completeTag = PositionLabelServiceHelper.getInstance().getLabelByPositionInfo(positionInfo);
        if(null != completeTag ){
            String data = completeTag.toJSONString();
            cache.put(CACHE_KEY_PREFIX_PORTRAIT_POS_ID + positionId, data, Integer.MAX_VALUE, TimeUnit.DAYS);
        }
    }
    private void commitOperate(Long positionId,String positionInfo,PosPortraitOperateEnum posPortraitOperateEnum){
        // A cached portrait is sent with flag FALSE. Without one, the raw position info is sent
        // with TRUE and then cached, so a later save finds it.
        String porInfo = cache.get(CACHE_KEY_PREFIX_PORTRAIT_POS_ID + positionId);
        logger.info("PosPortraitHelper.operate.cache.code：{};porInfo:{}",posPortraitOperateEnum.getCode(),porInfo);
        if(HRStringUtils.isNotEmpty(porInfo)){
            PositionLabelServiceHelper.getInstance().savePositionLabelToAi(positionId,porInfo,Boolean.FALSE);
        }else{
            //代表没有画像，但是点击了提交按钮
            PositionLabelServiceHelper.getInstance().savePositionLabelToAi(positionId,positionInfo,Boolean.TRUE);
            updatePorCache(positionId,positionInfo);
        }
    }
    /**
     * Returns true only for SAVE when the status key holds "edit", and this class only reads that
     * key. Otherwise any cached portrait is pushed and false is returned.
     */
    private boolean saveOperate(PosPortraitOperateEnum posPortraitOperateEnum,Long positionId){
        if (HRStringUtils.equals(posPortraitOperateEnum.getCode(), PosPortraitOperateEnum.SAVE.getCode())){
            String status = cache.get(CACHE_KEY_PREFIX_PORTRAIT_STATUS + positionId);
            if(HRStringUtils.equals("edit",status)){
                return true;
            }
            String porInfo = cache.get(CACHE_KEY_PREFIX_PORTRAIT_POS_ID + positionId);
            logger.info("PosPortraitHelper.operate.cache.code：{};porInfo:{}",posPortraitOperateEnum.getCode(),porInfo);
            if(HRStringUtils.isNotEmpty(porInfo)){
                PositionLabelServiceHelper.getInstance().savePositionLabelToAi(positionId,porInfo,Boolean.FALSE);
            }
        }
        return false;
    }
}
