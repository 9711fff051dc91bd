/*
 * Inflates the overlay layout, binds its two text views with ButterKnife and fills them with CMS
 * strings. onDestroyView releases the binding when the view goes away.
 */
package tv.accedo.astro.concurrency;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.service.config.CmsService;

/**
 * Overlay put in place of the live player when the account is already watching on too many
 * devices: a title and a description, translated from the CMS.
 */
public class ConcurrencyFragment extends Fragment {

    @BindView(R.id.live_title)
    CustomTextView liveTitle;

    @BindView(R.id.live_description)
    CustomTextView liveDescription;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_concurrency, container, false);
        // Binding has to come before the setText calls below, which would otherwise reach unset
        // fields.
        unbinder = ButterKnife.bind(this, layout);

        // The resource string serves as the CMS key, and CmsService returns the text stored for
        // it.
        liveTitle.setText(CmsService.getInstance().getString(getString(R.string.txtConcurrencyPopupTitle)));
        liveDescription.setText(CmsService.getInstance().getString(getString(R.string.txtConcurrencyPopupDescription)));
        return layout;
    }

    @Override
    public void onDestroyView() {
        // The null check and reset make a second onDestroyView harmless, since unbind throws once
        // its bindings are cleared.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }
}
