/*
 * Hands out one JBossLogger per logger name and reuses it across calls by storing it as an
 * attachment in the JBoss log manager. The primary lookup keeps one attachment on each named
 * logger. When the loaded log manager lacks a method that path needs, the NoSuchMethodError sends
 * the lookup to a shared map attached to the root logger instead. Under a security manager, both
 * paths run inside doPrivileged.
 */
package app.logging;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jboss.logmanager.LogContext;
import org.jboss.logmanager.Logger;

public final class LogManagerProvider
        implements LoggerProvider {
    /**
     * Identity key under which each named logger stores its adapter.
     */
    public static final Logger.AttachmentKey<LoggerBase> LOGGER_KEY = new Logger.AttachmentKey<>();
    /**
     * Key for the name-to-adapter map kept on the root logger.
     */
    public static final Logger.AttachmentKey<ConcurrentMap<String, LoggerBase>> LOGGER_MAP_KEY = new Logger.AttachmentKey<>();

    public LogManagerProvider() {
    }

    public static LoggerBase getLoggerFromContext(String name) {
        LoggerBase existingLogger = (LoggerBase) LogContext.getLogContext().getAttachment(name, LOGGER_KEY);
        if (existingLogger != null) {
            return existingLogger;
        }
        Logger logger = Logger.getLogger(name);
        LoggerBase createdLogger = new JBossLogger(name, logger);
        // attachIfAbsent returns null when this adapter was stored and the existing one otherwise,
        // so two racing callers both end up with the same instance.
        existingLogger = (LoggerBase) logger.attachIfAbsent(LOGGER_KEY, createdLogger);
        if (existingLogger == null) {
            return createdLogger;
        }
        return existingLogger;
    }

    // Fallback for log managers without per-context attachments: loggers are cached on the root logger.
    public static LoggerBase getLoggerFromRootMap(String name) {
        Logger logger = LogContext.getLogContext().getLogger("");
        ConcurrentMap loggerMap = (ConcurrentMap) logger.getAttachment(LOGGER_MAP_KEY);
        if (loggerMap == null) {
            loggerMap = new ConcurrentHashMap();
            // Another thread may attach a map first; its map then replaces the local one, so all
            // callers share one cache.
            ConcurrentMap attachedMap = (ConcurrentMap) logger.attachIfAbsent(LOGGER_MAP_KEY, loggerMap);
            if (attachedMap != null)
                loggerMap = attachedMap;
        }
        LoggerBase existingLogger = (LoggerBase) loggerMap.get(name);
        if (existingLogger != null) {
            return existingLogger;
        }
        Logger namedLogger = Logger.getLogger(name);
        LoggerBase createdLogger = new JBossLogger(name, namedLogger);
        // putIfAbsent settles the same race for one name: the first adapter stored wins.
        existingLogger = (LoggerBase) loggerMap.putIfAbsent(name, createdLogger);
        if (existingLogger == null) {
            return createdLogger;
        }
        return existingLogger;
    }

    @Override
    public final LoggerBase getLogger(String name) {
        if (System.getSecurityManager() != null) {
            PrivilegedAction privilegedAction = new LoggerPrivilegedAction(name);
            return ((LoggerBase) AccessController.doPrivileged(privilegedAction));
        }
        try {
            return getLoggerFromContext(name);
        } catch (NoSuchMethodError noSuchMethodError) {
        }
        return getLoggerFromRootMap(name);
    }

    private static final class LoggerPrivilegedAction implements PrivilegedAction {
        private final String name;

        LoggerPrivilegedAction(String name) {
            this.name = name;
        }

        @Override
        public Object run() {
            String name = this.name;
            Object object = name;
            try {
                object = getLoggerFromContext(name);
            } catch (NoSuchMethodError noSuchMethodError) {
                object = getLoggerFromRootMap(name);
            }
            return object;
        }
    }
}
