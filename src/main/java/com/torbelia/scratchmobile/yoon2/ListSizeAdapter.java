/*
 * Supplies the activity's download-format spinner with its items. The count comes from the
 * activity's listsize instead of the backing list, so items past that count are left out.
 */
package com.torbelia.scratchmobile.yoon2;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

class ListSizeAdapter extends ArrayAdapter<String> {
    final MainActivity activity;

    ListSizeAdapter (final MainActivity activity, final Context context, final int resource,
                     final List<String> objects) {
        super(context, resource, objects);
        this.activity = activity;
    }

    @Override
    public int getCount () {
        // _ConfigureLanguages sets listsize to the item count minus one (5 - 1 = 4), so the
        // trailing blank entry is not counted.
        return (int) MainActivity.getListsize(activity);
    }
}
