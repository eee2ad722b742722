/*
 * Shows the search icon while the search field has text and hides it with GONE when the field is
 * empty, so an empty query cannot be sent by tapping the icon.
 */
package app.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

public final class SearchTextWatcher implements TextWatcher {
    public final ImageView imageView;

    public SearchTextWatcher(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        int visibility;
        // Runs on every edit. Deleting the last character gives length 0 and hides the icon.
        if (s.length() > 0) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        this.imageView.setVisibility(visibility);
    }
}
