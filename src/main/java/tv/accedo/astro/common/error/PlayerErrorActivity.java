/*
 * Full-screen player error page that fills three text views with translated strings rendered as
 * HTML. It closes itself when the support button is tapped and reports the error title and a
 * description to analytics. start() launches it with the caller's description, prefixed by
 * "PLAYER: ", in the EXTRA_DESCRIPTION extra, and initialize reads that extra back for tracking.
 */
package tv.accedo.astro.common.error;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;

import com.tribe.mytribe.R;

import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseActivity;

public class PlayerErrorActivity extends BaseActivity {
    @BindView(R.id.suggestion)
    TextView suggestions;
    @BindView(R.id.error_text)
    TextView errorText;
    @BindView(R.id.options)
    TextView otherOptions;
    @BindView(R.id.support_button)
    TextView closeButton;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        // The base setup runs before the bound views and logRepository below are used.
        super.initialize(savedInstanceState);
        // Resource strings serve as translation keys; the translated text may contain HTML
        // markup.
        String errorTextTranslate = translate(getResources().getString(R.string.txt_player_error_title));
        String suggTextTranslate = translate(getResources().getString(R.string.txt_player_error_suggestion));
        String suggOpTextTranslate = translate(getResources().getString(R.string.txt_player_error_other_options));
        errorText.setText(Html.fromHtml(errorTextTranslate));
        suggestions.setText(Html.fromHtml(suggTextTranslate));
        otherOptions.setText(Html.fromHtml(suggOpTextTranslate));
        // Despite its id, the support button only finishes this activity.
        closeButton.setOnClickListener(view -> finish());
        // The HTML title is flattened to plain text for tracking. getIntent() is checked for null,
        // and a missing extra passes a null description.
        GtmUtils.trackError(Html.fromHtml(errorTextTranslate).toString(), (getIntent() != null) ? getIntent().getStringExtra("EXTRA_DESCRIPTION") : null, logRepository.get());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_player_error;
    }

    public static void start(Activity activity, String description) {
        Intent intent = new Intent(activity, PlayerErrorActivity.class);
        // For a description of "timeout" the extra holds "PLAYER: timeout"; a null description
        // yields "PLAYER: null" through string concatenation.
        intent.putExtra("EXTRA_DESCRIPTION", "PLAYER: " + description);
        activity.startActivity(intent);
    }
}
