package app.media.loader;

import android.app.Application;

/**
 * The application class named in the manifest.
 */
public class MediaCastApp extends Application {
}
