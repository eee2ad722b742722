/*
 * Returns a new JulLogger on every request; only java.util.logging's own registry reuses loggers
 * by name.
 */
package app.logging;

public final class JulLoggerProvider extends ThreadLocalLoggerBase implements LoggerProvider {
    public JulLoggerProvider() {
        new ThreadLocal<>();
    }

    @Override
    public final LoggerBase getLogger(String name) {
        return new JulLogger(name);
    }
}
