/*
 * ViewPager that ignores user touches and changes page only through code, such as setCurrentItem.
 * Its constructor uses reflection to swap the pager's private mScroller for a FixedScroller, so
 * page-change scrolls run on a fixed duration instead of the pager's own timing.
 */
package es.zalmedex.MediaCastPro.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

import androidx.viewpager.widget.ViewPager;

public class NonSwipeableViewPager extends ViewPager {

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
	    // Returning false here and in onInterceptTouchEvent means swipes are neither consumed nor
	    // taken from child views.
	    return false;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
	    return false;
	}

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Replaces the pager's scroller field with one that uses a fixed duration
        try {
            final Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(this, new FixedScroller(getContext()));
        } catch (Exception e) {
            // If the field lookup or assignment fails, the pager keeps its original scroller and
            // default scroll timing.
            e.printStackTrace();
        }
	}
    
    public final class FixedScroller extends Scroller {
        public FixedScroller(Context pContext) {
            super(pContext, new DecelerateInterpolator());
        }

        // Ignores the requested duration and always scrolls for 350 ms
        @Override
        public final void startScroll(int pStartX, int pStartY, int pDx, int pDy, int pDuration) {
            super.startScroll(pStartX, pStartY, pDx, pDy, 350);
        }
    }
}
