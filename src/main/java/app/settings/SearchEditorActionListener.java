package app.settings;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.media.loader.FreesoundSearchTask;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final EffectsCategoryClickListener category;
    public final EditText text;

    public SearchEditorActionListener(EffectsCategoryClickListener category, EditText text) {
        this.category = category;
        this.text = text;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

        // Only the next action, the one the search field sends, starts a search. Returning false
        // for the others leaves them to the default keyboard handling.
        if (actionId != EditorInfo.IME_ACTION_NEXT) {
            return false;
        }

        // Replaces the shared progress dialog. showEffectList dismisses whichever instance is
        // stored here.
        EffectsFragment.progressDialog = new ProgressDialog(category.fragment.getActivity());
        EffectsFragment.progressDialog.setMessage("Loading..");
        EffectsFragment.progressDialog.show();
        new FreesoundSearchTask(this.category.fragment.getActivity()).execute(new String[]{this.text.getText().toString()});

        return true;
    }

}
