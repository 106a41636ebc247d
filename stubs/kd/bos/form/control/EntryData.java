package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the platform's entry grid data: the rows a grid shows. */
public class EntryData {

    private final DynamicObject[] dataEntitys;

    public EntryData(DynamicObject[] dataEntitys) {
        this.dataEntitys = dataEntitys;
    }

    public DynamicObject[] getDataEntitys() {
        return dataEntitys;
    }
}
