/*
 * Supplies a ListView with irregular verb entries, showing each entry's word and translation in
 * the shared list_item layout. getView reuses recycled rows and stores the row's two TextViews in
 * a ViewHolder tag, so findViewById runs only when a row is first inflated. The list is held by
 * reference; WordSearchFragment builds a fresh adapter each time it replaces its result list.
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
import com.velsavan.kamusinggrisoff.entity.IrregularVerb;

import java.util.List;

public class IrregularVerbListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    List<IrregularVerb> items;

    public IrregularVerbListAdapter(Context context, List<IrregularVerb> listModel) {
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
        // Each row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            // Inflating against the parent without attaching it gives the row the ListView's
            // layout params.
            rowView = inflater.inflate(R.layout.list_item, parent, false);
            rowView.setTag(new ViewHolder(rowView));
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        // A recycled row keeps its old text, so both fields are cleared before filling; a null
        // verb or an empty value leaves the field empty.
        holder.wordView.setText("");
        holder.translationView.setText("");

        if (getCount() != 0) {
            IrregularVerb verbEntity = items.get(position);

            if (verbEntity != null) {
                String irregularVerb = items.get(position).getWord();
                if (!TextUtils.isEmpty(irregularVerb)) {
                    holder.wordView.setText(irregularVerb);
                }

                String translation = items.get(position).getTranslation();

                if (!TextUtils.isEmpty(translation)) {
                    holder.translationView.setText(translation);
                }
            }
        }

        return rowView;
    }

    /**
     * Keeps the two TextViews found in a row so that reused rows avoid repeated id lookups.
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
