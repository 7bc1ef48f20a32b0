/*
 * Searches irregular verbs as the user types and lists them through IrregularVerbListAdapter. Each
 * text change runs a LIKE prefix query on the v1 column through the host activity's database
 * helper. It then replaces results and rebuilds the adapter, toggling the hint and the clear
 * button; an empty query empties the list. Long-pressing a row opens a popup to copy or share that
 * row as "word : translation". The host must be MainActivity, whose dbHelper is read in
 * onCreateView.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsavan.kamusinggrisoff.MainActivity;
import com.velsavan.kamusinggrisoff.R;
import com.velsavan.kamusinggrisoff.entity.IrregularVerb;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WordSearchFragment extends Fragment {
    ListView wordList;
    EditText searchInput;
    TextView hintView;
    ImageView clearButton;

    MainActivity activity;
    KamusDatabaseHelper databaseHelper;

    IrregularVerbListAdapter adapter;
    /**
     * Replaced by each query's list; the popup reads rows by position from this field, which
     * matches what is shown because updateResults builds the adapter from the same list.
     */
    List<IrregularVerb> results = new ArrayList<>();

    String query;

    /**
     * A new adapter is built rather than notifying the old one, because results is reassigned to a
     * new list and the old adapter would still point at the previous one.
     */
    private void updateResults() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The hint is visible only while there are no rows to show.
                    if (results.size() > 0) {
                        hintView.setVisibility(View.GONE);
                    } else {
                        hintView.setVisibility(View.VISIBLE);
                    }

                    adapter = new IrregularVerbListAdapter(getActivity(), results);
                    wordList.setAdapter(adapter);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        wordList = (ListView) rootView.findViewById(R.id.lv_main);
        searchInput = (EditText) rootView.findViewById(R.id.edt_word);
        hintView = (TextView) rootView.findViewById(R.id.txt_hint);
        clearButton = (ImageView) rootView.findViewById(R.id.img_clear);

        // The cast throws ClassCastException if the hosting activity is not MainActivity.
        activity = (MainActivity) getActivity();
        databaseHelper = activity.dbHelper;

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                query = s.toString();

                // Every keystroke that leaves text in the field runs a new query.
                if (query.length() > 0) {
                    try {
                        // prefix match on the base verb form
                        SelectArg selectArg = new SelectArg(query + "%");

                        results = databaseHelper.getIrregularVerbDao().queryBuilder().where()
                                .like("v1", selectArg).query();

                        updateResults();
                    } catch (SQLException exception) {
                        exception.printStackTrace();
                    }

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                clearButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else if (getActivity() != null) {
                    // clear empties the current list in place, and updateResults then attaches a
                    // new adapter over that empty list.
                    results.clear();
                    updateResults();

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The clear button is hidden only when the field is empty and shown
                            // otherwise.
                            clearButton.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Setting empty text triggers onTextChanged with length 0, which
                            // clears the results and hides this button.
                            searchInput.setText("");
                        }
                    });
                }
            }
        });

        // An initial adapter over the still-empty list keeps the ListView attached before any
        // typing happens.
        adapter = new IrregularVerbListAdapter(getActivity(), results);
        wordList.setAdapter(adapter);

        wordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {
                // Each long press builds a new popup tied to the pressed row's view, and the final
                // position is captured for the menu handler.
                PopupMenu popupMenu = new PopupMenu(activity, view);
                popupMenu.inflate(R.menu.popup);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        boolean handled = false;

                        // Menu ids other than copy and share fall through and are reported as
                        // unhandled.
                        switch (menuItem.getItemId()) {
                            case R.id.action_copy:
                                ClipboardHelper.copyToClipboard(activity, results
                                        .get(position).getWord() + " : " + results.get(position)
                                        .getTranslation());
                                Toast.makeText(activity, "berhasil menyalin ke clipboard",
                                        Toast.LENGTH_LONG).show();
                                handled = true;
                                break;
                            case R.id.action_share:
                                ShareHelper.share(activity, results.get(position).getWord() + " : "
                                        + results.get(position).getTranslation());
                                handled = true;
                                break;
                        }

                        return handled;
                    }
                });
                popupMenu.show();
                // Returning false tells the ListView that the long press was not consumed.
                return false;
            }
        });

        return rootView;
    }
}
