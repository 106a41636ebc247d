package kd.bos.form.field;

/** Stand-in for the platform's base-data (F7) field editor. */
public class BasedataEdit extends FieldEdit {

    public BasedataEdit(String key) {
        super(key);
    }
}
