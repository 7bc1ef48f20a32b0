/*
 * Shows the About screen by inflating its layout when the activity is created; it holds no other
 * behaviour.
 */
package com.velsavan.kamusinggrisoff.view;

import android.app.Activity;
import android.os.Bundle;

import com.velsavan.kamusinggrisoff.R;

/**
 * The About screen.
 */
public class AcitivityAbout extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
