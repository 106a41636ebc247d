package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for the platform's log factory: logs through slf4j. */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        Logger logger = LoggerFactory.getLogger(name);
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                logger.info(message, args);
            }

            @Override
            public void debug(String message, Object... args) {
                logger.debug(message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                logger.warn(message, args);
            }

            @Override
            public void warn(String message, Throwable throwable) {
                logger.warn(message, throwable);
            }

            @Override
            public void error(String message, Object... args) {
                logger.error(message, args);
            }

            @Override
            public void error(String message, Throwable throwable) {
                logger.error(message, throwable);
            }

            @Override
            public void error(Throwable throwable) {
                logger.error(String.valueOf(throwable), throwable);
            }

            @Override
            public boolean isInfoEnabled() {
                return logger.isInfoEnabled();
            }

            @Override
            public boolean isDebugEnabled() {
                return logger.isDebugEnabled();
            }
        };
    }
}
