/*
 * Base for player fragments that replaces the contents of the fragment's root frame with an error
 * screen when playback fails. showError may be called from any thread: it posts to the UI thread,
 * where renderError swaps the R.id.root FrameLayout's children for the inflated error layout. It
 * fills three texts from CmsService and wires the support button to the listener's onPlayerClosed.
 * A second call while the error layout is present leaves it unchanged, and each rendered error is
 * reported to GtmUtils with its error code.
 */
package tv.accedo.astro.player;

import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tribe.mytribe.R;

import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.service.config.CmsService;

public abstract class BasePlayerFragment extends BaseFragment implements IPlayerFragment{

    /**
     * Replaced on every renderError call; the support button's click handler reads it at click
     * time, so it reaches the most recent listener.
     */
    private PlayerActionListener actionListener;

    protected void showError(PlayerActionListener listener,String errorCode) {
        if (getActivity() != null) {
            // The error is dropped when no activity is attached.
            getActivity().runOnUiThread(() -> {
                try {
                    renderError(listener, errorCode);
                }catch (Exception e){}
            });
        }
    }
    private void renderError(PlayerActionListener listener, String errorCode){
        actionListener=listener;
        // Nothing is rendered once the view is gone, the fragment is detached or no listener was
        // supplied.
        if (getView() != null && isAdded() && actionListener != null) {
            FrameLayout root = (FrameLayout) getView().findViewById(R.id.root);
            // The error layout is already shown
            if (root.findViewById(R.id.suggestion) != null) {
                return;
            }
            // The player views are removed first, so the root holds only the error screen.
            root.removeAllViews();
            View player_error_view = View.inflate(getView().getContext(), R.layout.activity_player_error, null);
            root.addView(player_error_view);
            // Each text is looked up in CmsService with the string resource's value as key, then
            // rendered as HTML.
            String errorTitle = CmsService.getInstance().getString(getResources().getString(R.string.txt_player_error_title));
            String wrongSuggestion = CmsService.getInstance().getString(getResources().getString(R.string.txt_player_error_suggestion));
            String orOption = CmsService.getInstance().getString(getResources().getString(R.string.txt_player_error_other_options));
            TextView suggestion = (TextView) root.findViewById(R.id.suggestion);
            TextView errorText = (TextView) root.findViewById(R.id.error_text);
            TextView options = (TextView) root.findViewById(R.id.options);
            TextView support_button = (TextView) root.findViewById(R.id.support_button);
            errorText.setText(Html.fromHtml(errorTitle));
            suggestion.setText(Html.fromHtml(wrongSuggestion));
            options.setText(Html.fromHtml(orOption));
            support_button.setOnClickListener(view -> {
                if (actionListener != null) {
                    actionListener.onPlayerClosed();
                }
            });
            // Analytics gets the title as plain text with its markup stripped.
            GtmUtils.trackPlayerError(Html.fromHtml(errorTitle).toString(), errorCode, userRepository.getUserId());
        }
    }
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public String getDomain() {
        return "Error";
    }
}
