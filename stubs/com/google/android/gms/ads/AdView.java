// Stand-in for the ad service's banner: it loads no ad and, once asked to, shows a plain grey
// placeholder with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setGravity(Gravity.CENTER);
    }

    /**
     * The request is ignored and nothing is loaded, unlike the real banner, which fetches an ad.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
