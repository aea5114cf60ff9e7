/*
 * Shows a ranking of phrases fetched from a server and lets the user mark any of them as a
 * favourite. onCreate starts GestoreTask, whose onPreExecute loads a banner ad and shows a
 * progress dialog. Its doInBackground calls riempiLista, which calls prelevaTopFrasi to download
 * and parse a JSON array of strings. Its onPostExecute binds the rows to the ListView through a
 * SimpleAdapter. Tapping a row stores the phrase in PreferitiView's preferences, and the
 * favourites layout opens PreferitiView.
 */
package ita.app.amicizia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class Classifica extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list);
		
		GestoreTask task = new GestoreTask();
		task.execute();
	}
	
	/**
	 * Builds one row map per phrase, with "Attrib" holding the text and "Image" the bullet
	 * drawable, matching the from array in onPostExecute. If download or parsing throws, the
	 * exception is only logged and cols stays the empty vector, so the list shows no rows instead
	 * of an error.
	 */
	private ArrayList<HashMap<String, Object>> riempiLista(){
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		Vector<String> cols = new Vector<String>();
		
		try {
			cols = prelevaTopFrasi();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		for(int i=0; i< cols.size(); i++){
			HashMap<String, Object> datiMap = new HashMap<String, Object>();
			datiMap.put("Attrib", cols.get(i));
			datiMap.put("Image", R.drawable.bullet);
			data.add(datiMap);
		}	
		
		return data;
	}
	
	/**
	 * Posts a request with no body to the ranking endpoint and reads the whole reply line by line,
	 * decoded as ISO-8859-1, through a reader with an 8-char buffer. The reply must be a JSON
	 * array. For example, ["a","b"] yields a vector of two strings in server order, while a reply
	 * that is not an array throws JSONException to the caller.
	 */
	private Vector<String> prelevaTopFrasi() throws IOException, JSONException {
		
		Vector<String> topFrasi = new Vector<String>();
		
		String link = "http://www.frasi-server.example/Amicizia/top.php";
	     
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(link);
	     
	    HttpResponse response = httpclient.execute(httppost);
	    Log.i("RESULT:", "RICHIESTA ESEGUITA TOP FRASI");
	     
	    HttpEntity entity = response.getEntity();
	    InputStream is = entity.getContent();
	     
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
	    StringBuilder sb = new StringBuilder();
	    Log.i("RESULT:", "RISPOSTA SERVER****");
	    String line = null;
	     
	    try{
	    while((line = reader.readLine()) != null)
	    {
	        Log.i("RESULT:", line);
	        sb.append(line+"\n");
	    }
	    }finally{
	    is.close();
	    }
	     
	    Log.i("RESULT:", "RISPOSTA:" + sb);
	    
	    JSONArray topJson = new JSONArray(sb.toString());
	    for(int i=0; i< topJson.length(); i++){
	    	String frase = topJson.getString(i);
	    	topFrasi.add(frase);
	    }
	    return topFrasi;
		
	}
	
	private class GestoreTask extends AsyncTask<Void, Void, Void>{
		
		/**
		 * Filled on the background thread, then used by the adapter and the item-click listener,
		 * where the clicked position indexes straight into this list.
		 */
		ArrayList<HashMap<String, Object>> data;
		ProgressDialog loading;
		
		@Override
		protected void onPreExecute() {
			
			AdView adView = (AdView) findViewById(R.id.adView);
		    AdRequest adRequest = new AdRequest();
		    adView.loadAd(adRequest);
		    
			loading = ProgressDialog.show(Classifica.this, "Caricamento in corso", "Attendere...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			data = riempiLista();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			ListView lista = (ListView) findViewById(R.id.listView1);
			LinearLayout preferiti = (LinearLayout) findViewById(R.id.preferitiLayout);
			
			preferiti.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {		
					startActivity(new Intent(Classifica.this, PreferitiView.class));
				}
			});
			
			String[] from = {"Attrib", "Image"};
			SimpleAdapter adapter = new SimpleAdapter(Classifica.this, data, R.layout.item, from, new int[]{R.id.textView, R.id.imageView});
			lista.setAdapter(adapter);
	        
	        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	           @Override
	           public void onItemClick(AdapterView<?> a, View v, int i, long l) {   
	        	   // The phrase text itself is the boolean key, so adding the same phrase again
	        	   // only rewrites the same true entry.
	        	   getSharedPreferences(PreferitiView.PREFERITI, MODE_PRIVATE).edit().putBoolean((String) data.get(i).get("Attrib"), true).commit();
	        	   Toast.makeText(Classifica.this, "Frase aggiunta ai preferiti", Toast.LENGTH_SHORT).show();
	           }
	        });
	        loading.dismiss();
		}

	}
}
