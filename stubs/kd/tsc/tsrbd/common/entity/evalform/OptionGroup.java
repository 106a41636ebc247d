package kd.tsc.tsrbd.common.entity.evalform;

/** Stand-in for the evaluation-form option of a question: id, name, position, checked. */
public class OptionGroup {

    private String sId;

    private String name;

    private int index;

    private Boolean checked;

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }
}
