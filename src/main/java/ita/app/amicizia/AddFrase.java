/*
 * Lets the user send a phrase to a remote server. The send button's handler reads and trims the
 * text field, rejects blank input with a toast, and otherwise starts GestoreTask. That task posts
 * the phrase in the background behind a progress dialog, then reports the outcome on the UI
 * thread. The click handler sets the activity fields frase and editText before execute, and the
 * task reads them; on success the field is cleared.
 */
package ita.app.amicizia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AddFrase extends Activity{
		
	EditText editText;
	String frase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.add);
		
		ImageButton invia = (ImageButton) findViewById(R.id.imageButtonInvia);
		invia.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				editText = (EditText) findViewById(R.id.editTextFrase);
				
				try{
					
					frase = editText.getText().toString();
					frase = frase.trim();
					// Because the text was trimmed first, input made only of spaces counts as
					// empty and nothing is sent.
					if(frase.isEmpty()){
						Toast.makeText(AddFrase.this, "Inserisci una frase",  Toast.LENGTH_LONG).show();
					}
					
					else{
						// A new task is made on each click, since an AsyncTask instance can be
						// executed only once.
						GestoreTask task = new GestoreTask();
						task.execute();
					}
				}catch(Exception e){
					
					e.printStackTrace();
					Toast.makeText(AddFrase.this, "Si è verificato un errore", Toast.LENGTH_LONG).show();
				}
			}
			
		});
	}
	
	private class GestoreTask extends AsyncTask<Void, Void, Void>{

		ProgressDialog loading;
		/**
		 * This flag is set in doInBackground and read in onPostExecute, which AsyncTask runs on
		 * the UI thread after the background step.
		 */
		boolean errore;
		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(AddFrase.this, "Caricamento in corso", "Attendere...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			String link = "http://www.frasi-server.example/Amicizia/frasiUtenti.php";
			HttpClient httpclient= new DefaultHttpClient();
			HttpPost httppost = new HttpPost(link);
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("frase",frase));
			
			try{
				// The body is form-encoded with the single field "frase". An exception or an answer
				// other than 2xx marks the phrase as not inserted, for onPostExecute.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				errore = httpclient.execute(httppost).getStatusLine().getStatusCode() >= 300;
				
			}catch(Exception e){
				e.printStackTrace();
				errore = true;
			}

			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			if(errore){
				Toast.makeText(AddFrase.this, "Si è verificato un errore", Toast.LENGTH_LONG).show();
			}
			else{
				editText.setText("");
				Toast.makeText(AddFrase.this, "Frase inserita con successo", Toast.LENGTH_LONG).show();
			}
			// The dialog opened in onPreExecute is dismissed after either branch.
			loading.dismiss();
		}

	
	}

}
