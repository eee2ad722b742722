/*
 * A TextView whose three constructors all chain to the three-argument one, which applies the
 * static FontHolder.typeface after normal TextView construction.
 */
package es.zalmedex.MediaCast.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewFont extends TextView {

    public TextViewFont(Context context) {
	    this(context, null);
	}

	public TextViewFont(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}

	public TextViewFont(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    this.setTypeface(FontHolder.typeface);
	}

}
