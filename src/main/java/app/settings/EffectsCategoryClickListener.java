/*
 * Opens the effect picker dialog when the add-effect button is pressed. It inflates the shared
 * listview layout, makes its search row visible and wires the helpers. SearchTextWatcher shows the
 * search icon only while the field has text. SearchEditorActionListener and
 * SearchButtonClickListener start a text search. CategoryItemClickListener loads one of six fixed
 * categories. The search and category helpers receive this listener and reach the fragment through
 * its fragment field.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import es.zalmedex.MediaCast.R;

public final class EffectsCategoryClickListener implements View.OnClickListener {
    /**
     * The helpers call fragment.getActivity() through this field to build their loading dialogs.
     */
    public final EffectsFragment fragment;

    public EffectsCategoryClickListener(EffectsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        // CategoryItemClickListener picks its page by row position, so indexes 0 to 5 here must
        // match its cases.
        String[] categorias = {"Ambience", "Domestic", "Interfaces", "Machines", "Mechanical", "Transportation"};

        LayoutInflater inflater = (LayoutInflater) EffectsFragment.activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.listview, null);

        // The search row is made visible only here; showEffectList inflates the same layout
        // without changing it.
        LinearLayout linearLayout = v.findViewById(R.id.campobusqueda);
        linearLayout.setVisibility(View.VISIBLE);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        EffectsFragment.activity);
        builder.setTitle("Category");
        builder.setView(v);
        // Cancel has no listener, so it only closes the dialog.
        builder.setPositiveButton(EffectsFragment.activity.getResources().getString(R.string.cancel), null);

        EditText text = v.findViewById(R.id.searcheffect);
        ImageView imageView = v.findViewById(R.id.buscaref);

        text.addTextChangedListener(new SearchTextWatcher(imageView));

        text.setOnEditorActionListener(new SearchEditorActionListener(this, text));

        imageView.setOnClickListener(new SearchButtonClickListener(this, text));

        ListView listView = v.findViewById(R.id.simpleListview);
        ArrayAdapter arrayAdapter = new ArrayAdapter(EffectsFragment.activity, android.R.layout.simple_list_item_1, android.R.id.text1, categorias);
        listView.setAdapter(arrayAdapter);

        CategoryItemClickListener itemClickListener = new CategoryItemClickListener(this);

        listView.setOnItemClickListener(itemClickListener);
        builder.show();
    }

}
