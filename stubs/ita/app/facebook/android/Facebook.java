// Stand-in for Facebook's SDK (a sign-in service, not rebuilt here): its login needs no network and
// grants a token that AsyncFacebookRunner accepts.
package ita.app.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Facebook {

	static final Set<String> tokenRilasciati = ConcurrentHashMap.newKeySet();

	private String accessToken;
	private long accessExpires;

	/**
	 * The app ID is ignored here; the real constructor keeps it and throws when it is null.
	 */
	public Facebook(String appId) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** A token is set and its expiry (absolute, in ms) is 0 for never, or still ahead. */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = UUID.randomUUID().toString();
		tokenRilasciati.add(accessToken);
		accessExpires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
		listener.onComplete(new Bundle());
	}

	/**
	 * This does nothing here; the real one completes a login that authorize started in another
	 * activity.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError error);
		void onError(DialogError error);
		void onCancel();
	}
}
