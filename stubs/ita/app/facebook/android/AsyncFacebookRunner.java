// Stand-in for Facebook's SDK (a sign-in service, not rebuilt here): answers a Graph API post to
// "me/feed" on a background thread and keeps the posted messages on its feed.
package ita.app.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AsyncFacebookRunner {

	public static final List<String> bacheca = new CopyOnWriteArrayList<String>();

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/**
	 * graphPath and httpMethod are ignored, whereas the real runner sends them to the Graph API
	 * over HTTP; the listener's error callbacks are never called.
	 */
	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		final String token = facebook.getAccessToken();
		new Thread() {
			public void run() {
				String risposta;
				if (!Facebook.tokenRilasciati.contains(token))
					risposta = "{\"error\":{\"message\":\"Token di accesso non valido\"}}";
				else {
					bacheca.add(parameters.getString("message"));
					risposta = "{\"id\":\"" + bacheca.size() + "\"}";
				}
				listener.onComplete(risposta, state);
			}
		}.start();
	}

	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}
}
