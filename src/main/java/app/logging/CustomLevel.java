/*
 * Named java.util.logging levels on the standard numeric scale: ERROR at 1000 and WARN at 900
 * equal SEVERE and WARNING, DEBUG and TRACE equal FINE and FINER, and FATAL sits above them all.
 */
package app.logging;

import java.util.logging.Level;

public final class CustomLevel extends Level {
    public static final CustomLevel ERROR = new CustomLevel("ERROR", 1000);
    public static final CustomLevel FATAL = new CustomLevel("FATAL", 1100);
    public static final CustomLevel INFO = new CustomLevel("INFO", 800);
    public static final CustomLevel WARN = new CustomLevel("WARN", 900);
    public static final CustomLevel DEBUG = new CustomLevel("DEBUG", 500);
    public static final CustomLevel TRACE = new CustomLevel("TRACE", 400);

    public CustomLevel(String name, int value) {
        super(name, value);
    }
}
