/*
 * Returns a new SimpleLogger on every request, and nothing is cached per name.
 */
package app.logging;

public final class FallbackLoggerProvider
        implements LoggerProvider {
    public FallbackLoggerProvider() {
    }

    @Override
    public final LoggerBase getLogger(String name) {
        return new SimpleLogger(name);
    }
}
