package kd.tsc.tsrbd.common.entity.evalform;

import java.util.List;

/** Stand-in for the evaluation-form question: id, title, description, flags, type, position, options and the answer given. */
public class SubjectGroup {

    private String qId;

    private String qTitle;

    private String qDesc;

    private boolean isReqComment;

    private boolean isRequired;

    private String type;

    private boolean isHaveComment;

    private int index;

    private List<OptionGroup> items;

    private String subAnswer;

    private String subComment;

    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    public String getqTitle() {
        return qTitle;
    }

    public void setqTitle(String qTitle) {
        this.qTitle = qTitle;
    }

    public String getqDesc() {
        return qDesc;
    }

    public void setqDesc(String qDesc) {
        this.qDesc = qDesc;
    }

    public boolean getIsReqComment() {
        return isReqComment;
    }

    public void setIsReqComment(boolean isReqComment) {
        this.isReqComment = isReqComment;
    }

    public boolean getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getIsHaveComment() {
        return isHaveComment;
    }

    public void setIsHaveComment(boolean isHaveComment) {
        this.isHaveComment = isHaveComment;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<OptionGroup> getItems() {
        return items;
    }

    public void setItems(List<OptionGroup> items) {
        this.items = items;
    }

    public String getSubAnswer() {
        return subAnswer;
    }

    public void setSubAnswer(String subAnswer) {
        this.subAnswer = subAnswer;
    }

    public String getSubComment() {
        return subComment;
    }

    public void setSubComment(String subComment) {
        this.subComment = subComment;
    }
}
