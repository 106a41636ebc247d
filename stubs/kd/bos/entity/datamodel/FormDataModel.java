package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the platform's data model of a form over a data entity; each {@code FormView} makes one for its page. */
public class FormDataModel extends AbstractFormDataModel {

    public FormDataModel(DynamicObject dataEntity) {
        super(dataEntity);
    }
}
