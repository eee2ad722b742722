/*
 * Runs once the activity's context is available. It calls the delegate's onCreateStart, then calls
 * a on the activity's m.b with the "androidx:appcompat" key, then calls onPostCreate.
 */
package app.appcompat;

import contextaware.OnContextAvailableListener;

public final class RestoreStateHook implements OnContextAvailableListener {
	public final AppCompatActivity activity;

	public RestoreStateHook(AppCompatActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onContextAvailable() {
		AppCompatDelegate delegate = activity.getDelegate();
		delegate.onCreateStart();
		activity.m.b.a("androidx:appcompat");
		delegate.onPostCreate();
	}
}
