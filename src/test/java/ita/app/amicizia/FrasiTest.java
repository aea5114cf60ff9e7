/*
 * Robolectric tests of sending phrases, the ranking and the favourites, run against ServerFrasi on
 * port 80 or with no server at all. invia types each phrase into AddFrase and waits for the field
 * to clear, and apriClassifica waits for Classifica's adapter. righe pulls the Attrib text out of
 * each row map, and aspetta is the wait shared with FBShareTest. A test that starts a server
 * stores it in server, so that ferma can stop it and free port 80 for the next test.
 */
package ita.app.amicizia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import frasi.ServerFrasi;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrasiTest {

	HttpServer server;

	@After
	public void ferma() {
		if (server != null)
			server.stop(0);
	}

	/** Lets AsyncTask's or a stand-in's background thread finish, running the main looper meanwhile. */
	static void aspetta(BooleanSupplier fatto) throws InterruptedException {
		// The loop runs at most 500 rounds of 10 ms, about five seconds, and each round drains the
		// main looper so that results posted from background threads get handled.
		for (int i = 0; i < 500 && !fatto.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle runs whatever was posted just as the condition turned true, before the
		// final check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fatto.getAsBoolean());
	}

	static void invia(String... frasi) throws InterruptedException {
		AddFrase attivita = Robolectric.buildActivity(AddFrase.class).setup().get();
		EditText campo = attivita.findViewById(R.id.editTextFrase);
		for (String frase : frasi) {
			campo.setText(frase);
			attivita.findViewById(R.id.imageButtonInvia).performClick();
			// A cleared field marks a finished send; a failed send leaves the text in place, as
			// senzaServerClassificaVuotaEFraseNonPersa checks.
			aspetta(() -> campo.getText().length() == 0);
			assertEquals("Frase inserita con successo", ShadowToast.getTextOfLatestToast());
		}
	}

	static ListView apriClassifica() throws InterruptedException {
		Classifica attivita = Robolectric.buildActivity(Classifica.class).setup().get();
		ListView lista = attivita.findViewById(R.id.listView1);
		aspetta(() -> lista.getAdapter() != null);
		return lista;
	}

	static List<Object> righe(ListAdapter adapter) {
		List<Object> frasi = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++)
			frasi.add(((Map<?, ?>) adapter.getItem(i)).get("Attrib"));
		return frasi;
	}

	@Test
	public void frasiInviateSonoInClassificaPerNumeroDiInvii() throws Exception {
		server = ServerFrasi.avvia(80);
		// The two spellings differ only in surrounding spaces, so "Amicizia è fiducia" counts two
		// sends and ranks above Uno.
		invia("Uno", "  Amicizia è fiducia ", "Amicizia è fiducia");

		ListView lista = apriClassifica();
		assertEquals(List.of("Amicizia è fiducia", "Uno"), righe(lista.getAdapter()));
		ImageView pallino = lista.getAdapter().getView(0, null, lista).findViewById(R.id.imageView);
		assertEquals(R.drawable.bullet, shadowOf(pallino.getDrawable()).getCreatedFromResId());
		assertEquals("Pubblicità", ((TextView) lista.getRootView().findViewById(R.id.adView)).getText().toString());
	}

	@Test
	public void fraseVuotaNonVieneInviata() throws Exception {
		AddFrase attivita = Robolectric.buildActivity(AddFrase.class).setup().get();
		EditText campo = attivita.findViewById(R.id.editTextFrase);
		campo.setText("   ");
		attivita.findViewById(R.id.imageButtonInvia).performClick();
		assertEquals("Inserisci una frase", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void senzaServerClassificaVuotaEFraseNonPersa() throws Exception {
		// With nothing listening on port 80, the ranking still loads, just empty.
		assertEquals(0, apriClassifica().getAdapter().getCount());
		AddFrase attivita = Robolectric.buildActivity(AddFrase.class).setup().get();
		EditText campo = attivita.findViewById(R.id.editTextFrase);
		for (int i = 0; i < 2; i++) {
			if (i == 1) { // then a server that answers 404 to everything
				server = HttpServer.create(new InetSocketAddress(80), 0);
				server.start();
			}
			campo.setText("Uno");
			attivita.findViewById(R.id.imageButtonInvia).performClick();
			// Both the refused connection and the 404 must close the progress dialog, show the
			// error toast and keep the phrase in the field.
			aspetta(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Si è verificato un errore", ShadowToast.getTextOfLatestToast());
			assertEquals("Uno", campo.getText().toString());
		}
	}

	@Test
	public void frasiToccateFinisconoNeiPreferiti() throws Exception {
		server = ServerFrasi.avvia(80);
		invia("Uno", "Due");
		ListView lista = apriClassifica();
		Classifica classifica = (Classifica) lista.getContext();

		classifica.findViewById(R.id.preferitiLayout).performClick();
		Intent intent = shadowOf(classifica).getNextStartedActivity();
		assertEquals(PreferitiView.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, Robolectric.buildActivity(PreferitiView.class, intent).setup().get().getListAdapter().getCount());

		// Both phrases were sent once, so ServerFrasi's stable sort keeps the sending order and
		// rows 0 and 1 are Uno and Due. Clicking Uno twice still stores it once, and PreferitiView
		// lists the phrases as Due, Uno.
		lista.performItemClick(null, 0, 0);
		lista.performItemClick(null, 1, 1);
		lista.performItemClick(null, 0, 0);
		// PreferitiView reads the preferences only when it is created, so a new instance is built
		// after the clicks.
		PreferitiView preferiti = Robolectric.buildActivity(PreferitiView.class, intent).setup().get();
		assertEquals(List.of("Due", "Uno"), righe(preferiti.getListAdapter()));
	}
}
