/*
 * Base class for a delegate that an activity forwards its content, menu, theme, title and
 * lifecycle calls to. A static collection of weak references, guarded by a single lock, tracks
 * delegates, and removeActive prunes it. By default attachBaseContext returns its argument
 * unchanged and getLocalNightMode returns -100.
 */
package app.appcompat;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public abstract class AppCompatDelegate {
	/**
	 * Weak references let a delegate whose owner is gone be garbage collected; its cleared entry
	 * is dropped on the next removeActive pass.
	 */
	public static final r.d_2<WeakReference<AppCompatDelegate>> activeDelegates = new r.d_2<>();
	public static final Object lock = new Object();

	// Removes the given delegate and any cleared references
	public static void removeActive(AppCompatDelegate delegate) {
		// The scan removes entries through the iterator, so it runs under lock to keep other
		// holders of the lock from changing the collection mid-iteration.
		synchronized (lock) {
			Iterator<WeakReference<AppCompatDelegate>> i = activeDelegates.iterator();
			while (i.hasNext()) {
				AppCompatDelegate d = i.next().get();
				// The match uses identity, not equals. A null referent means that delegate was
				// already collected, so its stale entry is removed in the same pass.
				if (d == delegate || d == null) {
					i.remove();
				}
			}
		}
	}

	public abstract void addContentView(View view, ViewGroup.LayoutParams params);

	public Context attachBaseContext(Context context) {
		return context;
	}

	public abstract <T extends View> T findViewById(int id);

	public int getLocalNightMode() {
		return -100;
	}

	public abstract MenuInflater getMenuInflater();

	public abstract ActionBar getSupportActionBar();

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onCreateStart();

	public abstract void onDestroy();

	public abstract void onPause();

	public abstract void onPostCreate();

	public void onNightModeChanged(int mode) {
	}

	public abstract void onResume();

	public abstract void onStart();

	public abstract void onStop();

	public abstract boolean requestWindowFeature(int featureId);

	public abstract void setContentView(View v);

	public abstract void setContentViewWithParams(View v, ViewGroup.LayoutParams params);

	public abstract void setSupportActionBar(Toolbar toolbar);

	public abstract void setTheme(int themeid);

	public abstract void setTitle(CharSequence title);
}
