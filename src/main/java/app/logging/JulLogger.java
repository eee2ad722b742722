/*
 * Adapts the app's severity scale to java.util.logging: severities map to CustomLevel values, and
 * each accepted message is wrapped in a CallerAwareLogRecord so handlers can see the real caller
 * rather than this adapter. Exceptions thrown while building or publishing a record are swallowed.
 * logFormatted always logs at debug and formats the text itself before publishing.
 */
package app.logging;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class JulLogger extends LoggerBase {
    public final transient Logger julLogger;

    public static Level toJulLevel(Severity severity) {
        if (severity == Severity.TRACE) {
            return CustomLevel.TRACE;
        } else if (severity == Severity.DEBUG) {
            return CustomLevel.DEBUG;
        } else if (severity == Severity.INFO) {
            return CustomLevel.INFO;
        } else if (severity == Severity.WARN) {
            return CustomLevel.WARN;
        } else if (severity == Severity.ERROR) {
            return CustomLevel.ERROR;
        } else if (severity == Severity.FATAL) {
            return CustomLevel.FATAL;
        }
        // Level.ALL has the lowest value, so a null or unmapped severity passes only a logger
        // whose level is ALL.
        return Level.ALL;
    }

    public JulLogger(String name) {
        super(name);
        this.julLogger = Logger.getLogger(name);
    }

    @Override
    public final boolean isLoggable(Severity severity) {
        return this.julLogger.isLoggable(toJulLevel(severity));
    }

    @Override
    public final void log(Severity severity, String message, Exception exception) {
        Logger logger = this.julLogger;
        if (!isLoggable(severity)) {
            return;
        }

        try {
            LogRecord record = new CallerAwareLogRecord(toJulLevel(severity), String.valueOf(message), "v6.a");
            if (exception != null)
                record.setThrown(exception);
            record.setLoggerName(this.name);
            // With no parameters, the standard formatter leaves braces in the message as literal
            // text.
            record.setParameters(null);
            record.setResourceBundleName(logger.getResourceBundleName());
            // Copying the logger's bundle lets a formatter treat the message as a bundle key.
            record.setResourceBundle(logger.getResourceBundle());
            logger.log(record);
        } catch (Throwable ignored) {
        }

    }

    @Override
    public final void logFormatted(String format, Object[] args) {
        Severity severity = Severity.DEBUG;
        Logger logger = this.julLogger;
        if (isLoggable(severity)) {
            try {
                ResourceBundle resourceBundle = logger.getResourceBundle();
                if (resourceBundle != null) {
                    try {
                        // The format is first tried as a bundle key; on a missing key the original
                        // string is used as is.
                        format = resourceBundle.getString(format);
                    } catch (MissingResourceException ex1) {
                    }
                }
                String strMsg = String.format(format, args);
                LogRecord record = new CallerAwareLogRecord(toJulLevel(Severity.DEBUG), strMsg, "w6.m");
                record.setLoggerName(this.name);
                record.setResourceBundleName(logger.getResourceBundleName());
                // The text is already localized and formatted, so no bundle is attached for a
                // second lookup; an invalid format makes String.format throw, and the catch below
                // drops it.
                record.setResourceBundle(null);
                record.setParameters(null);
                logger.log(record);
            } catch (Throwable ignored) {
            }
        }
    }
}
