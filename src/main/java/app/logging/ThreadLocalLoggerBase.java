package app.logging;

/**
 * Base for providers; it keeps no state of its own.
 */
public abstract class ThreadLocalLoggerBase {
    public ThreadLocalLoggerBase() {
        // The thread-local is created but never stored.
        new ThreadLocal<>();
    }
}
