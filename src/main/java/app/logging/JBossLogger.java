/*
 * Adapts the app's severity scale to a JBoss LogManager logger: each call converts the severity to
 * a JBoss level, checks it, and forwards the text. Plain messages and exceptions go through log,
 * while logFormatted always logs at debug and leaves the printf-style formatting to the log
 * manager.
 */
package app.logging;

import java.util.logging.Level;

import org.jboss.logmanager.ExtLogRecord;
import org.jboss.logmanager.Logger;

public final class JBossLogger extends LoggerBase {
    public final Logger jbossLogger;

    /**
     * Only INFO through FATAL are mapped here; TRACE, DEBUG and null fall through to ALL.
     */
    public static Level toJBossLevel(Severity severity) {
        if (severity == Severity.INFO) {
            return org.jboss.logmanager.Level.INFO;
        }
        if (severity == Severity.WARN) {
            return org.jboss.logmanager.Level.WARN;
        }
        if (severity == Severity.ERROR) {
            return org.jboss.logmanager.Level.ERROR;
        }
        if (severity == Severity.FATAL) {
            return org.jboss.logmanager.Level.FATAL;
        }
        return org.jboss.logmanager.Level.ALL;
    }

    /**
     * TRACE and DEBUG are handled before delegating, so those two get their own levels instead of
     * ALL.
     */
    public static Level toJBossLevelOrTrace(Severity severity) {
        if (severity == Severity.TRACE) {
            return org.jboss.logmanager.Level.TRACE;
        } else if (severity == Severity.DEBUG) {
            return org.jboss.logmanager.Level.DEBUG;
        }
        return toJBossLevel(severity);
    }

    public JBossLogger(String name, Logger logger) {
        super(name);
        this.jbossLogger = logger;
    }

    @Override
    public final boolean isLoggable(Severity severity) {
        return this.jbossLogger.isLoggable(toJBossLevelOrTrace(severity));
    }

    @Override
    public final void log(Severity severity, String str, Exception ex) {
        Level level = toJBossLevelOrTrace(severity);

        Logger logger = this.jbossLogger;
        if (logger.isLoggable(level)) {
            // String.valueOf turns a null message into the text null; the first argument is passed
            // as the logging class name.
            logger.log("v6.a", level, String.valueOf(str), ex);
        }
    }

    @Override
    public final void logFormatted(String format, Object[] args) {
        Level level = toJBossLevelOrTrace(Severity.DEBUG);
        this.jbossLogger.log("w6.m", level, format, ExtLogRecord.FormatStyle.PRINTF, args, null);
    }
}
