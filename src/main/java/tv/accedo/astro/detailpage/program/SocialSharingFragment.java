/*
 * Runs a sharing overlay on the program detail screen: a share button that converts the current
 * program into an app link and passes it to ShareUtils.shareText, a button opening a configured
 * suggestion link, and a checkbox that opts the user out of the overlay. Visibility is recomputed
 * on each resume from preferences keyed by the signed-in user id, so each account has its own
 * opt-out flag and counter. The host activity must be a ProgramDetailsActivity, because sharing
 * casts to it.
 */
package tv.accedo.astro.detailpage.program;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.EntertainmentProgram;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.repository.AppLinkRepository;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.share.ShareContent;
import tv.accedo.astro.share.ShareUtils;

public class SocialSharingFragment extends BaseFragment {
    @BindView(R.id.btn_share)
    CustomTextView btnShare;

    @BindView(R.id.btn_suggestion)
    CustomTextView btnSuggestion;

    @BindView(R.id.sharing_checkbox)
    AppCompatCheckBox checkbox;

    @BindView(R.id.sharing_dontshow_layout)
    LinearLayout dontShowLayout;

    private final String facebookPackage = "com.facebook.katana";
    private final String twitterPackage = "com.twitter.android";
    private final String twitterMainActivity = "com.twitter.app.main.MainActivity";
    private final String twitterActivity = "com.twitter.android.MainActivity";

    private SecurePrefs prefs;
    private ProgressDialog progressDialog;

    private final String shareImageKey = "ssImage";
    private Uri shareUri;
    private String shareText = "";
    private List<String> shareTargets;

    @Override
    protected void initViews(View inflatedView) {
        super.initViews(inflatedView);

        prefs = SecurePrefs.getInstance(getContext());
        btnShare.setOnClickListener(v -> {
            shareProgram();
        });
        // Stores the checkbox state as the per-user opt-out flag that refreshVisibility reads on
        // the next resume.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.putObject("showSocial"+AuthRepository.getInstance().getUserId(), isChecked);
        });

        LanguageManager languageManager = new LanguageManager(getActivity());

        btnSuggestion.setOnClickListener(v -> {
            if(AppConfig.getInstance().getSocialSuggestionLink() != null) {
                // The {lang} placeholder is replaced with the current language's query value
                // before the URL is opened through ACTION_VIEW.
                String url = AppConfig.getInstance()
                        .getSocialSuggestionLink()
                        .replace("{lang}", languageManager.getLanguageOption().getQuery());
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } else {
                MessageUtils.showSnackbar(translate(getString(R.string.txtError)));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshVisibility();
    }

    /**
     * Hides the view, then shows it only if the user has not opted out and the stored counter has
     * reached the configured countdown; showing resets the counter to 0. With a countdown of 3 and
     * a stored count of 3, the overlay appears and the count drops to 0, so the next resume hides
     * it. If reading metadata fails or there is no view, it returns before changing visibility.
     */
    private void refreshVisibility() {
        String target = null;

        try {
            Map m = AppConfig.getInstance().getMetadata();
            target = (String) m.get("tan");
        } catch (Exception e) {
            return;
        }

        if(getView() == null)
            return;

        getView().setVisibility(View.GONE);

        shareTargets = new ArrayList<>();
        shareTargets.add(twitterMainActivity);
        shareTargets.add(twitterActivity);

        // A non-empty value replaces the defaults with its comma-separated entries; one entry gets
        // twitterMainActivity appended, so "a" gives ["a", twitterMainActivity] while "a,b" stays
        // two entries.
        if(target != null && !TextUtils.isEmpty(target)) {
            shareTargets.clear();
            shareTargets.addAll(Arrays.asList(TextUtils.split(target, ",")));

            if(shareTargets.size() == 1)
                shareTargets.add(twitterMainActivity);
        }

        // Missing preference values default to a count of 0 and an opt-out of false.
        Integer counter = prefs.getObject("showSocialCount"+AuthRepository.getInstance().getUserId(), Integer.class) == null ? 0 :
                prefs.getObject("showSocialCount"+AuthRepository.getInstance().getUserId(), Integer.class);
        Boolean dontShow = prefs.getObject("showSocial"+AuthRepository.getInstance().getUserId(), boolean.class) == null ? false :
                prefs.getObject("showSocial"+AuthRepository.getInstance().getUserId(), boolean.class);

        if(dontShow) {
            getView().setVisibility(View.GONE);
        } else {
            if(counter >= AppConfig.getInstance().getSsCountDown()) {
                getView().setVisibility(View.VISIBLE);
                prefs.putObject("showSocialCount" + AuthRepository.getInstance().getUserId(), 0);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sharing_overlay;
    }

    @Override
    public String getDomain() {
        return "";
    }

    /**
     * Only EntertainmentProgram instances are shared; other types do nothing. The casts before the
     * try throw if the host is not a ProgramDetailsActivity, while exceptions inside the try are
     * swallowed with no message.
     */
    private void shareProgram() {
        shareUri = ((ProgramDetailsActivity) getActivity()).getThumbnailUri();
        shareText = ((ProgramDetailsActivity)getActivity()).getProgramId();

        GtmUtils.programUserActionBuilder(((ProgramDetailsActivity)getActivity()).getCurrentProgram()).eventAction("Share The Love").send();

        try {
            BaseProgram baseProgram = ((ProgramDetailsActivity) getActivity()).getCurrentProgram();
            if (baseProgram instanceof EntertainmentProgram) {
                ShareContent shareContent = ShareUtils.fromBaseProgram(baseProgram);

                if (shareContent != null) {
                    setLoading(true);
                    // On success the converted text is shared; on failure the plain program link
                    // is shared instead. Both paths dismiss the dialog opened just before. The
                    // lambda's shareText parameter shadows the field holding the program id.
                    AppLinkRepository.getInstance().convertUrl(shareContent.getTitle(), shareContent.getLink(), shareContent.getDescription(), shareContent.getId(), shareContent.getImageUrl()).subscribe(
                            shareText -> {
                                progressDialog.dismiss();
                                ShareUtils.shareText(getContext(), shareText);
                            }, (t) -> {
                                progressDialog.dismiss();
                                ShareUtils.shareText(getContext(), shareContent.getLink());
                            }
                    );
                } else {
                    MessageUtils.showSnackbar("Sorry, this share is not available.");
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * true creates and shows a new non-cancelable dialog each call; false dismisses the latest one
     * if present.
     */
    private void setLoading(Boolean isLoading) {
        if (isLoading) {
            progressDialog = new ProgressDialog(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

}
