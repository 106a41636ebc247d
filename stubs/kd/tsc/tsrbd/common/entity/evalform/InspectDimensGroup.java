package kd.tsc.tsrbd.common.entity.evalform;

import java.util.List;

/** Stand-in for the evaluation-form dimension: id, title, description, position and its questions. */
public class InspectDimensGroup {

    private String id;

    private String title;

    private String description;

    private int index;

    private List<SubjectGroup> content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<SubjectGroup> getContent() {
        return content;
    }

    public void setContent(List<SubjectGroup> content) {
        this.content = content;
    }
}
