package kd.bos.list;

/** Stand-in for the platform's list column: the field it shows and its visibility flags. */
public interface IListColumn {

    String getListFieldKey();

    void setVisible(int visible);
}
