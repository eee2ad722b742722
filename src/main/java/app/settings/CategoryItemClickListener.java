/*
 * Turns a tap on the effects category list into a page load. It first shows a loading dialog
 * stored in the static EffectsFragment.progressDialog, then starts a PacdvLoadTask with the
 * address of the tapped category.
 */
package app.settings;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;

import app.media.loader.PacdvLoadTask;

public final class CategoryItemClickListener implements AdapterView.OnItemClickListener {

    public final EffectsCategoryClickListener category;

    public CategoryItemClickListener(EffectsCategoryClickListener category) {
        this.category = category;
    }


    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String url;
        // The dialog is created before the task starts, and showEffectList dismisses it when it is
        // showing.
        EffectsFragment.progressDialog = new ProgressDialog(category.fragment.getActivity());
        EffectsFragment.progressDialog.setMessage("Loading..");
        EffectsFragment.progressDialog.show();
        // Positions follow the order of the names built in EffectsCategoryClickListener: 0
        // Ambience, 1 Domestic, 2 Interfaces, 3 Machines, 4 Mechanical, 5 Transportation.
        // Reordering one list without the other loads the wrong page.
        switch (position) {
            case 0:
                url = "https://www.pacdv.com/sounds/ambience_sounds.html";
                new PacdvLoadTask().execute(new String[]{url});
                return;
            case 1:
                url = "https://www.pacdv.com/sounds/domestic_sounds.html";
                new PacdvLoadTask().execute(new String[]{url});
                return;
            case 2:
                url = "https://www.pacdv.com/sounds/interface_sounds.html";
                new PacdvLoadTask().execute(new String[]{url});
                return;
            case 3:
                url = "https://www.pacdv.com/sounds/machine_sounds.html";
                new PacdvLoadTask().execute(new String[]{url});
                return;
            case 4:
                url = "https://www.pacdv.com/sounds/mechanical_sounds.html";
                new PacdvLoadTask().execute(new String[]{url});
                return;
            case 5:
                url = "https://www.pacdv.com/sounds/transportation_sounds.html";
                new PacdvLoadTask().execute(new String[]{url});
                return;
            default:
                return;
        }
    }
}
