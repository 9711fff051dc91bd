/*
 * Feeds a ListView with the language options held by the AppConfig singleton, one row per option.
 * Each row's text is the option's title key passed through the owning SettingsFragment's
 * translate. Count and rows read the config on every call, so the list reflects the options as
 * they stand at layout time. getItem returns null, so callers work from the position, which is
 * also the item id.
 */
package tv.accedo.astro.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.model.appgrid.CMS.LanguageOption;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.settings.SettingsFragment;

class LanguageAdapter extends BaseAdapter{
    private SettingsFragment fragment;

    LanguageAdapter(SettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return AppConfig.getInstance().getLanguageOptions().size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is. Only a missing one is inflated, and the later cast to
        // TextView relies on simple_list_item_1 having a TextView as its root.
        if(view == null){
            view = fragment.getActivity().getLayoutInflater().inflate(R.layout.simple_list_item_1, viewGroup, false);
        }
        ((TextView)view).setText(fragment.translate(((LanguageOption) AppConfig.getInstance().getLanguageOptions().get(i)).getTitleKey()));
        return view;
    }
}
