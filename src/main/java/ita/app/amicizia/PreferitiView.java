/*
 * Reads the PREFERITI preferences once, when the activity is created, and binds their keys to rows
 * of the item layout, each with a bullet image.
 */
package ita.app.amicizia;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Lists the favourite phrases, which Classifica keeps as the keys of the preferences PREFERITI.
 */
public class PreferitiView extends ListActivity {

	static final String PREFERITI = "preferiti";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// The TreeSet puts the keys in String natural order; values are ignored, so only which
		// phrases are present matters.
		for(String frase : new TreeSet<String>(getSharedPreferences(PREFERITI, MODE_PRIVATE).getAll().keySet())){
			HashMap<String, Object> datiMap = new HashMap<String, Object>();
			datiMap.put("Attrib", frase);
			datiMap.put("Image", R.drawable.bullet);
			data.add(datiMap);
		}
		
		// These keys pair by position with the view ids below.
		String[] from = {"Attrib", "Image"};
		setListAdapter(new SimpleAdapter(this, data, R.layout.item, from, new int[]{R.id.textView, R.id.imageView}));
	}
}
