/*
 * Mirrors the English screen for Indonesian entries: it filters the local Indonesia table as the
 * user types, and when nothing matches it offers an online request with the id-en language pair or
 * a per-word closest-match search. Text changes record query and reset a Timer; after the pause,
 * searchDatabase queries on the timer thread and refreshList posts the new list and visibility
 * states to the UI thread. The online handler and IndonesiaSmartSearchTask both write into the
 * shared words list, which list taps read by position to open DetailActivity with the chosen word
 * and translation.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velsavan.kamusinggrisoff.MainActivity;
import com.velsavan.kamusinggrisoff.R;
import com.velsavan.kamusinggrisoff.entity.Indonesia;
import com.velsavan.kamusinggrisoff.entity.OnlineRequest;
import com.velsavan.kamusinggrisoff.view.DetailActivity;
import com.j256.ormlite.stmt.SelectArg;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class IndonesiaFragment extends Fragment {
    ListView listView;
    EditText searchInput;
    IndonesiaListAdapter adapter;
    /**
     * The list the adapter shows and taps index into; searchDatabase replaces it from the timer
     * thread, and the online and smart paths modify it in place.
     */
    List<Indonesia> words = new ArrayList<Indonesia>();
    KamusDatabaseHelper databaseHelper;
    Button onlineButton;
    ProgressBar progressBar;
    TextView hintText;
    LinearLayout buttonLayout;
    Button smartButton;
    MainActivity mainActivity;
    /**
     * Starts null and is set by the text watcher on every change; searchDatabase, refreshList and
     * searchWords all read it.
     */
    String query;
    ImageView clearImage;
    /**
     * Pending delayed search; cancelled on each edit and recreated after it, so only a pause of
     * searchDelay triggers a query.
     */
    private Timer searchTimer;
    /**
     * Milliseconds to wait after the last edit before querying.
     */
    private final long searchDelay = 300;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public IndonesiaFragment() {
    }

    /**
     * Called on the Timer thread, which is why the icon and list updates are posted to the UI
     * thread. A query such as "ru" becomes the bound pattern "ru%" and matches "rumah" or "rusak";
     * an empty query skips the database and clears the list instead.
     */
    private void searchDatabase() {
        if (query.length() > 0) {
            try {
                SelectArg queryArg = new SelectArg(query + "%");
                words = databaseHelper.getIndonesiaDao().queryBuilder().where().like(
                        "word", queryArg).query();
                // Inside the try, so a SQLException leaves the old list visible and only logs the
                // error.
                refreshList();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearImage.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            // Resets the list only while attached to an activity.
            if (getActivity() != null) {
                words = new ArrayList<Indonesia>();
                refreshList();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearImage.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Posts to the UI thread because searchDatabase calls it from a background thread. No results
     * with a non-empty query shows the online and smart buttons; no results with an empty box
     * hides them. A fresh adapter is made because words may now be a different list object.
     */
    private void refreshList() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (words.size() > 0) {
                        hintText.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                    } else {
                        hintText.setVisibility(View.VISIBLE);
                        if (query.length() > 0)
                            buttonLayout.setVisibility(View.VISIBLE);
                        else
                            buttonLayout.setVisibility(View.GONE);
                    }
                    adapter = new IndonesiaListAdapter(getActivity(), words);
                    listView.setAdapter(adapter);
                }
            });
        }
    }


    /**
     * Inflates the shared fragment_main layout and connects the views. The cast below requires the
     * host to be a MainActivity, which supplies dbHelper, httpClient and gson.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        listView = (ListView) rootView.findViewById(R.id.lv_main);
        searchInput = (EditText) rootView.findViewById(R.id.edt_word);
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        onlineButton = (Button) rootView.findViewById(R.id.btn_online);
        smartButton = (Button) rootView.findViewById(R.id.btn_smart);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.ll_button);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pgr_online);
        clearImage = (ImageView) rootView.findViewById(R.id.img_clear);

        onlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the loading state first; each response branch below is responsible
                // for hiding the spinner again.
                progressBar.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                // Builds the request from the translation_service_url preference (or its default)
                // plus the UTF-8 URL-encoded box text, with the id-en language pair.
                try {
                    ((MainActivity) getActivity()).httpClient.get(getActivity(),
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
                                    "translation_service_url", "https://translate.yandex.net/api/v1.5/tr.json/translate") + "?" +
                            "key=YOUR_YANDEX_API_KEY&" +
                            "lang=id-en&text=" + URLEncoder.encode(searchInput.getText().toString(), "utf-8"),
                            new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    // Converts the JSON body with the activity's Gson; getText
                                    // holds the returned translations.
                                    OnlineRequest online = ((MainActivity) getActivity()).gson.fromJson(responseString, OnlineRequest.class);
                                    // Clears the list object the current adapter was given, so the
                                    // later notify updates the view without a new adapter.
                                    words.clear();
                                    // No returned text is treated as not found, and the fallback
                                    // buttons come back.
                                    if (online.getText().size() == 0) {
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getActivity(), "kata tidak di temukan", Toast.LENGTH_LONG).show();
                                                    hintText.setVisibility(View.VISIBLE);
                                                    buttonLayout.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            });
                                    } else {
                                        // Concatenates every result with ", " after each one, so a
                                        // single result "house" becomes "house, ".
                                        String txt = "";
                                        for (String item : online.getText())
                                            txt += item + ", ";
                                        words.add(new Indonesia(searchInput.getText().toString(), txt, false));
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hintText.setVisibility(View.GONE);
                                                    buttonLayout.setVisibility(View.GONE);
                                                    progressBar.setVisibility(View.GONE);
                                                    // Notifies the existing adapter instead of
                                                    // rebuilding it as refreshList does.
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                    }
                                }

                                // On failure the loading state is undone and the response body, or
                                // "null" if absent, is toasted.
                                @Override
                                public void onFailure(int statusCode, Header[] headers, final String responseString, Throwable error) {
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.GONE);
                                                hintText.setVisibility(View.VISIBLE);
                                                buttonLayout.setVisibility(View.VISIBLE);
                                                Toast.makeText(getActivity(), String.valueOf(responseString),
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                }
                            }
                    );
                } catch (UnsupportedEncodingException e) {
                    // Only logs; unlike the English screen, no toast is shown here.
                    e.printStackTrace();
                }
            }
        });

        // Stores the host and its database helper for the search code.
        mainActivity = ((MainActivity) getActivity());
        databaseHelper = mainActivity.dbHelper;
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Captures the text now, so the delayed search uses the latest input.
                query = s.toString();
                // Drops the previously scheduled search, so quick typing runs only one query once
                // the user pauses.
                if (searchTimer != null)
                    searchTimer.cancel();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // search only after typing has paused
                searchTimer = new Timer();
                // searchDatabase runs on the Timer's background thread after searchDelay.
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        searchDatabase();
                    }
                }, searchDelay);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the text triggers the watcher, whose search empties words
                            // and hides this icon.
                            searchInput.setText("");
                        }
                    });
            }
        });
        smartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task per click, since an AsyncTask instance can execute only once; the
                // argument is ignored.
                new IndonesiaSmartSearchTask().execute("");
            }
        });
        // Initial adapter over the empty list; searches replace it through refreshList.
        adapter = new IndonesiaListAdapter(getActivity(), words);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens DetailActivity with the tapped entry's word and translation taken from
                // words at that position.
                Intent intent = new Intent(mainActivity, DetailActivity.class);
                intent.putExtra("word", words.get(position).getWord());
                intent.putExtra("translation", words.get(position).getTranslation());
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Per-word fallback search. The spinner shows before work starts, searchWords runs off the UI
     * thread, and onPostExecute passes control to onSearchComplete on the UI thread.
     */
    class IndonesiaSmartSearchTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return searchWords(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSearchComplete(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        buttonLayout.setVisibility(View.GONE);
                        hintText.setVisibility(View.GONE);
                    }
                });
        }

        /**
         * Filled only during the background step and read only after it; each new task starts with
         * an empty list.
         */
        final List<Indonesia> found = new ArrayList<Indonesia>();

        /**
         * Runs in the background. Splits the query on spaces, lowercases each token and skips
         * repeats, so "Ibu dan ibu" looks up "ibu" and "dan" once each. An exact match is used
         * when found. Otherwise every entry starting with the token's first letter is fetched, and
         * WordQueries picks the closest. Results are collected in found, which onSearchComplete
         * appends to words on the UI thread without clearing it first.
         */
        protected String searchWords(String... params) {
            StringTokenizer stringTokenizer = new StringTokenizer(query, " ");
            List<String> wordsList = new ArrayList<String>();
            while (stringTokenizer.hasMoreTokens()) {
                String item = stringTokenizer.nextToken().toLowerCase();
                if (item.length() > 0 && !wordsList.contains(item)) {
                    wordsList.add(item);
                    Indonesia wordItem = WordQueries.findIndonesiaByWord(databaseHelper, item);
                    if (wordItem != null) {
                        found.add(wordItem);
                    } else {
                        // When no exact entry exists, every entry sharing the token's first letter
                        // is loaded: "rumh" fetches all words starting with "r".
                        SelectArg queryArg = new SelectArg(item.charAt(0) + "%");
                        try {
                            List<Indonesia> candidates = databaseHelper.getIndonesiaDao().queryBuilder().where().like("word", queryArg).query();
                            // A null result means this token contributes nothing.
                            Indonesia closest = WordQueries.findClosestIndonesia(candidates, item);
                            if (closest != null)
                                found.add(closest);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The returned string is unused; found carries the results.
            return "";
        }

        protected void onSearchComplete(String result) {
            // Invokes AsyncTask's base onPostExecute, not the override, avoiding a loop.
            super.onPostExecute(result);
            words.addAll(found);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                // Rebuilds the adapter over the extended words and updates the hint and buttons.
                refreshList();
            }
        }
    }
}
