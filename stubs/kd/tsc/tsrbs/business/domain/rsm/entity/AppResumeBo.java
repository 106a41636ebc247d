package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Stand-in for the recruitment cloud's resume business object: the resume row, its sub-lists by entity, source system and delivery. */
public class AppResumeBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObject rsm;

    private final Map<String, DynamicObjectCollection> dyoCollMap = new HashMap<>(16);

    private String tpSys;

    private DynamicObject delivery;

    public AppResumeBo(DynamicObject rsm) {
        this.rsm = rsm;
    }

    public DynamicObject getRsm() {
        return rsm;
    }

    public Map<String, DynamicObjectCollection> getDyoCollMap() {
        return dyoCollMap;
    }

    public String getTpSys() {
        return tpSys;
    }

    public void setTpSys(String tpSys) {
        this.tpSys = tpSys;
    }

    public DynamicObject getDelivery() {
        return delivery;
    }

    public void setDelivery(DynamicObject delivery) {
        this.delivery = delivery;
    }
}
