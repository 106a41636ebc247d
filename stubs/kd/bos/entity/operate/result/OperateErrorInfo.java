package kd.bos.entity.operate.result;

import java.io.Serializable;

import kd.bos.entity.validate.ErrorLevel;

/** Stand-in for the platform's operation error: the bill it is about, a title, a message and a level. */
public class OperateErrorInfo implements IOperateInfo, Serializable {

    private static final long serialVersionUID = 1L;

    private Object pkValue;
    private String title;
    private String message;
    private ErrorLevel level = ErrorLevel.Error;

    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public void setLevel(ErrorLevel level) {
        this.level = level;
    }
}
