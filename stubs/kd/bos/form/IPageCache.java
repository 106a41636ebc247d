package kd.bos.form;

/** Stand-in for the platform's page cache: strings kept for one page. */
public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
