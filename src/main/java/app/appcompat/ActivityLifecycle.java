/*
 * Callbacks an activity fires when it starts, resumes and stops.
 */
package app.appcompat;

public interface ActivityLifecycle {
	public void onStartSupport();

	public void onResumeSupport();

	public void onStopSupport();
}
