package es.zalmedex.MediaCastPro.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.media.loader.MediaCastApp;

public class TextViewFont extends TextView {

	public TextViewFont(Context context, AttributeSet attrs) {
	    // Passing 0 as the style attribute means no default style attribute is applied.
	    super(context, attrs, 0);
	    // The static field is read, but its value is not used
	    @SuppressWarnings("unused")
	    int dummy = MediaCastApp.INITIAL_STATE;
	    // A null typeface makes the view fall back to the default one.
	    setTypeface(null);
    }
}
