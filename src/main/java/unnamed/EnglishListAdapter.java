/*
 * Supplies a ListView with English entries, one row per list element, showing each entry's word
 * and translation in the shared list_item layout. getView reuses recycled rows. It keeps each
 * row's two TextViews in a ViewHolder stored as the row's tag, so the id lookups happen only when
 * a row is first inflated. The list passed to the constructor is held by reference, so changes
 * made to it later show up on the next redraw.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsavan.kamusinggrisoff.R;
import com.velsavan.kamusinggrisoff.entity.English;

import java.util.List;

public class EnglishListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    List<English> items;

    public EnglishListAdapter(Context context, List<English> listModel) {
        this.context = context;
        this.items = listModel;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            // Passing the parent with attachToRoot false applies the ListView's layout params,
            // while leaving the ListView to attach the row itself.
            rowView = inflater.inflate(R.layout.list_item, parent, false);
            rowView.setTag(new ViewHolder(rowView));
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        // A recycled row still shows the previous entry's text, so both fields are cleared first;
        // a null entry or an empty word or translation then leaves that field blank.
        holder.wordView.setText("");
        holder.translationView.setText("");

        if (getCount() != 0) {
            English englishEntity = items.get(position);

            if (englishEntity != null) {
                String englishName = items.get(position).getWord();
                if (!TextUtils.isEmpty(englishName)) {
                    holder.wordView.setText(englishName);
                }

                String indonesianName = items.get(position).getTranslation();

                if (!TextUtils.isEmpty(indonesianName)) {
                    holder.translationView.setText(indonesianName);
                }
            }
        }

        return rowView;
    }

    /**
     * Holds the two TextViews found in a row so that reused rows skip findViewById.
     */
    static class ViewHolder {
        public TextView wordView;
        public TextView translationView;

        public ViewHolder(View rootView) {
            wordView = (TextView) rootView.findViewById(R.id.word);
            translationView = (TextView) rootView.findViewById(R.id.translation);
        }
    }
}
