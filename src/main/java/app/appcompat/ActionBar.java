/*
 * Defines the contract a concrete action bar implements, plus its layout parameters with a gravity
 * read from XML. The non-abstract methods return false or null or do nothing, so a subclass
 * overrides only what it supports. The abstract methods are the ones every subclass must provide.
 */
package app.appcompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;

import res.ActionBarStyleable;

public abstract class ActionBar {
	/**
	 * The constructor that takes another instance of this class keeps the source gravity. The
	 * constructor that takes plain ViewGroup params has no gravity to copy, so it leaves gravity
	 * at 0.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public int gravity = 0;

		public LayoutParams() {
			super(-2, -2);
			gravity = 8388627;
		}

		public LayoutParams(LayoutParams source) {
			super((ViewGroup.MarginLayoutParams) source);
			gravity = 0;
			gravity = source.gravity;
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			gravity = 0;
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			gravity = 0;
			TypedArray a = c.obtainStyledAttributes(attrs, ActionBarStyleable.ActionBarLayout);
			// Index 0 of the styled array is read as gravity and defaults to 0 when the attribute
			// is absent. The array is recycled immediately because TypedArray instances are
			// pooled.
			gravity = a.getInt(0, 0);
			a.recycle();
		}
	}

	public interface OnMenuVisibilityListener {
		public void onMenuVisibilityChanged();
	}

	public boolean closeOptionsMenu() {
		return false;
	}

	public boolean collapseActionView() {
		return false;
	}

	public abstract int getDisplayOptions();

	public abstract Context getThemedContext();

	public abstract void invalidateOptionsMenu();

	public abstract boolean isShowing();

	public abstract boolean onKeyShortcut(int keyCode, KeyEvent event);

	public void onDestroyed() {
	}

	public boolean onMenuKeyEvent(KeyEvent event) {
		return false;
	}

	public boolean hasExpandedActionView() {
		return false;
	}

	public abstract void setShowHideAnimationEnabled(boolean enabled);

	public abstract void setHomeAsUpIndicatorEnabled(boolean enabled);

	public abstract void setShowTitle(boolean show);

	public abstract void setWindowTitle(CharSequence title);

	public abstract void show();

	public j.a_2 startActionMode(k_2.d_2 callback) {
		return null;
	}
}
