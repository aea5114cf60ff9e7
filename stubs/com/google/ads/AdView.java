// Stand-in for the old AdMob SDK's banner (an ad service, not rebuilt here): once an ad is
// loaded it shows a plain placeholder banner.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The request is ignored; the real AdMob banner fetches an ad over the network.
	 */
	public void loadAd(AdRequest request) {
		setText("Pubblicità");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
	}
}
