// Stand-in for Facebook's SDK (a sign-in service, not rebuilt here): an error that the Graph API answered.
package ita.app.facebook.android;

/**
 * This stub lacks the real class's error type and code.
 */
public class FacebookError extends Exception {

	public FacebookError(String message) {
		super(message);
	}
}
