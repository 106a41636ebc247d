package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the platform's data model of a form, over the given data entity: {@code new FormDataModel(dataEntity)}. */
public class FormDataModel extends AbstractFormDataModel {

    public FormDataModel(DynamicObject dataEntity) {
        super(dataEntity);
    }
}
