/*
 * Lets a stream report the outcome of connect and the end of its connection.
 */
package app.stream;

/**
 * What a stream reports to FragmentRadio. The calls come from the audio and encoder threads.
 */
public interface StreamCallback {

	/**
	 * "1" for a refused password, any other text for a host that can't be reached or refuses.
	 */
	void onError(String message);

	/**
	 * Called from opened, after the stream is marked connected.
	 */
	void onConnected();

	/**
	 * wasConnected is true when the connection was lost, false when it was closed on request.
	 */
	void onDisconnected(boolean wasConnected);
}
