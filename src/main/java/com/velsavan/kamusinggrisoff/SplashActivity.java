/*
 * Startup screen that checks the dictionary database, deletes the "kamus.db" file when its
 * irregular-verb table has no rows, then hands control to a DatabaseLoader. On success it waits
 * one second and opens MainActivity; on error it shows a toast with the loader's message and
 * closes.
 */
package com.velsavan.kamusinggrisoff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.sql.SQLException;

import unnamed.DatabaseLoader;
import unnamed.KamusDatabaseHelper;

public class SplashActivity extends Activity{


    Context context;
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity, which is where the delayed navigation runs.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = getApplicationContext();
        KamusDatabaseHelper dbHelper= new KamusDatabaseHelper(context);
        try {
            // An empty irregular-verb table is what triggers the delete; if the query throws, the
            // error is only printed and the file is kept.
            if(dbHelper.getIrregularVerbDao().queryForAll().size()==0){
                context.deleteDatabase("kamus.db");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        dbHelper.close();


        DatabaseLoader databaseLoader = new DatabaseLoader(getApplicationContext(), new DatabaseLoader.Callback() {
            @Override
            public void onSuccess() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent toMain = new Intent(context, MainActivity.class);
                        startActivity(toMain);
                        finish();
                    }
                }, 1000);

            }

            @Override
            public void onError(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Error memuat basisdata, minimal memory internal adalah 10MB code:" + message, Toast.LENGTH_LONG).show();
                    }
                });
                // Called right after posting the toast, without waiting for it to be shown.
                finish();
            }
        });

        databaseLoader.load();

    }



    @Override
    public void onBackPressed() {

    }

}
