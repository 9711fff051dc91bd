/*
 * Supplies the rows of a list popup, one per value of AppConstants.Environment.toList(), each
 * shown upper-cased in a single-text row. Rows are inflated through the owning settings fragment's
 * activity, and recycled rows are reused. The row position is also the item id, and getItem
 * returns null, so callers work from the position alone.
 */
package tv.accedo.astro.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.settings.SettingsFragment;

public class EnvironmentAdapter extends BaseAdapter {
    /**
     * Provides the activity used to inflate rows, so the fragment must be attached when rows are
     * built.
     */
    private SettingsFragment settingsFragment;

    EnvironmentAdapter(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public int getCount() {
        return AppConstants.Environment.toList().length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated root is cast straight to TextView below, so the row layout's root must
            // be a TextView.
            convertView = settingsFragment.getActivity().getLayoutInflater().inflate(R.layout.simple_list_item_1, parent, false);
        }
        ((TextView)convertView).setText(AppConstants.Environment.toList()[position].toUpperCase());
        return convertView;
    }
}
