package ita.app.amicizia;

import static ita.app.amicizia.FrasiTest.aspetta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import ita.app.facebook.android.AsyncFacebookRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FBShareTest {

	/**
	 * A null messaggio leaves FIELD_MESSAGE out of the intent; condivideLaFraseSullaBacheca
	 * expects such a share to post "[empty]".
	 */
	static FBShare rispondi(String messaggio, int bottone) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBShare.class);
		if (messaggio != null)
			intent.putExtra(FBShare.FIELD_MESSAGE, messaggio);
		FBShare attivita = Robolectric.buildActivity(FBShare.class, intent).setup().get();
		AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(attivita.getString(R.string.lbl_fb_post_title), shadowOf(conferma).getTitle());
		conferma.getButton(bottone).performClick();
		// aspetta fails the test if the activity has not finished after about five seconds of
		// polling.
		aspetta(attivita::isFinishing);
		return attivita;
	}

	/**
	 * This is the preferences file these tests expect FBShare to keep its session in, under
	 * access_token and expires_in.
	 */
	static SharedPreferences credenziali() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("facebook-credentials", 0);
	}

	@Test
	public void condivideLaFraseSullaBacheca() throws Exception {
		FBShare attivita = rispondi("Un amico è un tesoro", AlertDialog.BUTTON_POSITIVE);
		assertEquals("Un amico è un tesoro", AsyncFacebookRunner.bacheca.get(AsyncFacebookRunner.bacheca.size() - 1));
		assertEquals(attivita.getString(R.string.lbl_fb_post_ok), ShadowToast.getTextOfLatestToast());
		assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		String token = credenziali().getString("access_token", null);
		// expires_in holds an absolute time in ms, so right after login it must lie ahead of now.
		assertTrue(credenziali().getLong("expires_in", 0) > System.currentTimeMillis());

		// A second share must reuse the saved token; logging in again would issue a new random
		// token and break the check below.
		rispondi(null, AlertDialog.BUTTON_POSITIVE);
		assertEquals("[empty]", AsyncFacebookRunner.bacheca.get(AsyncFacebookRunner.bacheca.size() - 1));
		assertEquals(token, credenziali().getString("access_token", null));
	}

	@Test
	public void noNonPubblicaNulla() throws Exception {
		rispondi("Ciao", AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void tokenMaiRilasciatoFallisce() throws Exception {
		// A token missing from the stub's tokenRilasciati set makes the runner answer an error, so
		// bacheca must not grow.
		credenziali().edit().putString("access_token", "falso").commit();
		int pubblicate = AsyncFacebookRunner.bacheca.size();
		FBShare attivita = rispondi("Ciao", AlertDialog.BUTTON_POSITIVE);
		assertEquals(attivita.getString(R.string.lbl_fb_post_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(pubblicate, AsyncFacebookRunner.bacheca.size());
	}
}
