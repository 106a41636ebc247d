package kd.bos.metadata.form;

/** Stand-in for the platform's margin metadata of a control. */
public class Margin {

    private String left;
    private String right;

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
