package kd.bos.logging;

/** Stand-in for the platform's log. */
public interface Log {

    void info(String message, Object... args);

    void debug(String message, Object... args);

    void warn(String message, Object... args);

    void warn(String message, Throwable throwable);

    void error(String message, Object... args);

    void error(String message, Throwable throwable);

    void error(Throwable throwable);

    boolean isInfoEnabled();

    boolean isDebugEnabled();
}
