/*
 * Shows an error screen from the fragment_network_error layout with a refresh button and a support
 * button whose labels are looked up through CmsService. onCreateView inflates the layout and binds
 * the two buttons, and only then sets their text, because the button fields are null before
 * binding.
 */
package tv.accedo.astro.common.error;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tribe.mytribe.R;

import tv.accedo.astro.service.config.CmsService;

public class PackageExpireErrorFragment extends Fragment {

    @BindView(R.id.action_button)
    Button actionButton;
    @BindView(R.id.support_button)
    Button supportButton;

    Context context;

    public PackageExpireErrorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_error, container, false);
        ButterKnife.bind(this,view);
        // getActivity() returns the host only while the fragment is attached. Each resource string
        // then serves as the key passed to CmsService.
        context = getActivity();

        actionButton.setText(CmsService.getInstance().getString(context.getResources().getString(R.string.btn_refresh)));
        supportButton.setText(CmsService.getInstance().getString(context.getResources().getString(R.string.btn_customer_support)));
        return view;
    }

    /**
     * Tapping refresh only writes a log entry; the support button has no click handler here.
     */
    @OnClick(R.id.action_button)
    void refreshButton(Button button) {
        Log.i("Action", "Refreshed button tapped");
    }

}
