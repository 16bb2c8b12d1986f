/*
 * Compound view that inflates the custom_card layout into itself and keeps its title TextView,
 * description TextView and CardView. It gives the title Roboto Bold and the description Roboto
 * Light from the app's assets. Callers then change it only through setters for the two texts, the
 * title size, the card background and a blinking title.
 */
package com.taldedex.chargingmeter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomCard extends RelativeLayout {



    TextView Titolo;
    TextView Descrizione;
    CardView mycard;
    View rootView;
    Animation anim;


    public CustomCard(Context context) {
        super(context);
        init(context);
    }

    public CustomCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        }



/**
 * Both constructors call this, so the child views exist before any setter runs. Each call loads
 * the two typefaces from assets again.
 */
private  void init(Context context)
    {
        // With this view passed as root, inflate attaches the layout's views under this
        // RelativeLayout and returns it, so the lookups below search those inflated children.
        rootView = inflate(context, R.layout.custom_card, this);
        Descrizione = (TextView) rootView.findViewById(R.id.descrizione);
        Titolo = (TextView) rootView.findViewById(R.id.titolo);
        mycard = (CardView) rootView.findViewById(R.id.mycard);



        Typeface light = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        Descrizione.setTypeface(light);

        Typeface bold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        Titolo.setTypeface(bold);

    }

    public void set_description(String desc)
    {
        Descrizione.setText(desc);
    }

    public void set_title(String title)
    {
        Titolo.setText(title);
    }


    public  void setCardBackground(int color) {

        mycard.setBackgroundColor(color);
    }
    public void set_text_height(int size)
    {
        // The size is read as dp, so the 30 set by the activity is 30 dp on any screen density.
        Titolo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
    }

    public void blink_text(boolean shouldblink)
    {
        if (shouldblink) {
        // Each call with true builds a new animation and replaces the title's current one: it
        // waits 200 ms, fades from invisible to opaque over 500 ms, then REVERSE with INFINITE
        // repeat fades it back and forth until cleared.
        anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500); //You can manage the blinking time with this parameter
        anim.setStartOffset(200);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        Titolo.startAnimation(anim); }
        else
        {
         Titolo.clearAnimation();
        }
    }


}
