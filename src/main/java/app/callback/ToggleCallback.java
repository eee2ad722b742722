package app.callback;

/**
 * Marks the owner that a RotatingToggle tells when its panel expands or collapses.
 */
public interface ToggleCallback {
}
