/*
 * TextView that resets its typeface to the default right after it is built from XML attributes.
 */
package es.zalmedex.MediaCastPro.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewFont extends TextView {

	public TextViewFont(Context context, AttributeSet attrs) {
	    super(context, attrs, 0);
	    setTypeface(null);
    }
}
