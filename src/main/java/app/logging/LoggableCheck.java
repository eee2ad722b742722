/*
 * Contract for asking whether one severity would currently be logged.
 */
package app.logging;

public interface LoggableCheck {
    boolean isLoggable(LoggerBase.Severity severity);
}
