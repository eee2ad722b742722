/*
 * Starts a text search for effects when the search icon in the category dialog is tapped. It shows
 * a new loading dialog in the static EffectsFragment.progressDialog, which showEffectList closes,
 * then runs FreesoundSearchTask with the field's current text.
 */
package app.settings;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import app.media.loader.FreesoundSearchTask;

public final class SearchButtonClickListener implements View.OnClickListener {
    public final EffectsCategoryClickListener category;
    public final EditText text;

    public SearchButtonClickListener(EffectsCategoryClickListener category, EditText text) {
        this.category = category;
        this.text = text;
    }

    public void onClick(View view) {
        EffectsFragment.progressDialog = new ProgressDialog(category.fragment.getActivity());
        EffectsFragment.progressDialog.setMessage("Loading..");
        EffectsFragment.progressDialog.show();
        // The query is read at tap time and passed on unchanged.
        new FreesoundSearchTask(this.category.fragment.getActivity()).execute(new String[]{this.text.getText().toString()});
    }
}
