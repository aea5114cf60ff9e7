/*
 * Asks the user whether to post a message, passed in the intent extra FIELD_MESSAGE, to their
 * Facebook wall, and then posts it. On yes, share creates the Facebook client and restores a saved
 * token and expiry from private preferences. If that session is valid it posts at once; otherwise
 * it first runs the login dialog, whose completion saves the new credentials and then posts. The
 * post runs through AsyncFacebookRunner with a progress dialog as its request state. Each
 * WallPostRequestListener callback dismisses that dialog, queues a toast through mHandler and
 * finishes the activity.
 */
package ita.app.amicizia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ita.app.facebook.android.AsyncFacebookRunner;
import ita.app.facebook.android.DialogError;
import ita.app.facebook.android.Facebook;
import ita.app.facebook.android.FacebookError;
import ita.app.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FBShare extends Activity {

	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String FIELD_MESSAGE = "facebookMessage";

	private static final String KEY = "facebook-credentials";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	private static final String[] PERMISSIONS = new String[] { "publish_stream" };

	private Facebook facebook;
	private String messageToPost;
	
	/**
	 * Created with the activity, so it delivers on the thread that built the activity; this lets
	 * request callbacks on other threads show toasts. msg.obj must hold an Integer string resource
	 * id.
	 */
	protected Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	Toast.makeText(getApplicationContext(), (Integer) msg.obj, Toast.LENGTH_SHORT).show();
	    }
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.facebook = null;

		this.messageToPost = getIntent().getStringExtra(FIELD_MESSAGE);
		// If the extra is missing, the literal text "[empty]" is posted instead.
		if (this.messageToPost == null)
			this.messageToPost = "[empty]";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Because the dialog is not cancelable, it closes only through yes, which calls share, or
		// no, which calls finish.
		builder.setTitle(R.string.lbl_fb_post_title)
				.setMessage(R.string.lbl_fb_post_message)
				.setCancelable(false)
				.setPositiveButton(R.string.lbl_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								share();
							}
						})
				.setNegativeButton(R.string.lbl_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// facebook stays null until share runs, so any result that arrives before the user picks
		// yes is ignored.
		if (facebook != null)
			facebook.authorizeCallback(requestCode, resultCode, data);
	}

	protected void share() {
		this.facebook = new Facebook(APP_ID);
		if (!restoreCredentials(facebook))
			loginAndPostToWall();
		else
			postToWall();
	}

	protected void loginAndPostToWall() {
		facebook.authorize(this, PERMISSIONS, -1, new LoginDialogListener());
	}

	protected void postToWall() {
		Bundle parameters = new Bundle();
		parameters.putString("message", messageToPost);
		ProgressDialog dialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.lbl_fb_post_sending));
		AsyncFacebookRunner fbr = new AsyncFacebookRunner(facebook);
		// Passing the dialog as the request state lets every listener callback cast it back and
		// dismiss it.
		fbr.request("me/feed", parameters, "POST", new WallPostRequestListener(), dialog);
	}

	protected boolean saveCredentials(Facebook facebook) {
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(KEY,
				MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}

	protected boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences(KEY, MODE_PRIVATE);
		
		// A missing token reads as null and a missing expiry as 0; the result of isSessionValid
		// then decides whether share posts directly or logs in first.
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	/**
	 * This method allows to call Toast Messages from AsyncTasks
	 */
    protected void showToast(int resId) {
            // Obtaining the message from mHandler sets its target, so sendToTarget delivers it to
            // handleMessage.
            Message msg = Message.obtain(mHandler);
            msg.obj = Integer.valueOf(resId);
            msg.sendToTarget();
    }
	
	class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			saveCredentials(facebook);
			postToWall();
		}

		public void onFacebookError(FacebookError error) {
			showToast(R.string.lbl_fb_auth_fail);
			finish();
		}

		public void onError(DialogError error) {
			showToast(R.string.lbl_fb_auth_fail);
			finish();
		}

		public void onCancel() {
			showToast(R.string.lbl_fb_auth_cancel);
			finish();
		}
	}

	class WallPostRequestListener implements AsyncFacebookRunner.RequestListener {

		public void onComplete(String response, final Object state) {
            try {
                    JSONObject json = Util.parseJson(response);
                    // The post counts as successful only when the parsed reply has a non-empty
                    // "id". A missing id makes getString throw JSONException, which is reported as
                    // a failure too.
                    String postID = json.getString("id");
                    if (postID != null && postID.length() > 0)
                    	showToast(R.string.lbl_fb_post_ok);
                    else
                    	showToast(R.string.lbl_fb_post_fail);
            } catch (JSONException e) {
            	showToast(R.string.lbl_fb_post_fail);
                    e.printStackTrace();
            } catch (FacebookError e) {
            	showToast(R.string.lbl_fb_post_fail);
                    e.printStackTrace();
            }
            ((ProgressDialog)state).dismiss();			
			finish();
		}

		public void onIOException(IOException e, final Object state) {
			showToast(R.string.lbl_fb_post_fail);
			e.printStackTrace();
			((ProgressDialog)state).dismiss();
			finish();
		}

		public void onFileNotFoundException(FileNotFoundException e,
				final Object state) {
			showToast(R.string.lbl_fb_post_fail);
			e.printStackTrace();
			((ProgressDialog)state).dismiss();
			finish();
		}

		public void onMalformedURLException(MalformedURLException e,
				final Object state) {
			showToast(R.string.lbl_fb_post_fail);
			e.printStackTrace();
			((ProgressDialog)state).dismiss();
			finish();
		}

		public void onFacebookError(FacebookError e, final Object state) {
			showToast(R.string.lbl_fb_post_fail);
			e.printStackTrace();
			((ProgressDialog)state).dismiss();
			finish();
		}
	}
}
