/*
 * Supplies the activity's saved state, which is always an empty Bundle. The getClass call on the
 * delegate throws if getDelegate returns null.
 */
package app.appcompat;

import android.os.Bundle;

import savedstate.SavedStateRegistry;

public final class SavedStateProvider implements SavedStateRegistry.SavedStateProvider {
	public final AppCompatActivity activity;

	public SavedStateProvider(AppCompatActivity activity) {
		this.activity = activity;
	}

	@Override
	public final Bundle saveState() {
		Bundle outState = new Bundle();
		activity.getDelegate().getClass();
		return outState;
	}
}
