package com.velsavan.kamusinggrisoff.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velsavan.kamusinggrisoff.R;

/**
 * Shows one word and its translation, given as the "word" and "translation" extras.
 */
public class DetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ((TextView) findViewById(R.id.word)).setText(getIntent().getStringExtra("word"));
        ((TextView) findViewById(R.id.translation)).setText(getIntent().getStringExtra("translation"));
    }
}
