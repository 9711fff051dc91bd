/*
 * Drives the settings screen list, where each SettingEntry's integer type picks either a
 * double-line row (label plus value) or a single-line row, and later picks what a tap does.
 * Binding stores the position in each row view's tag, but the language and environment rows store
 * their holder instead. The one shared click listener reads that tag back to tell popup rows from
 * action rows. Language and environment choices go through ListPopupWindows built on first tap and
 * then relaunch the app. Subscription rows read the account's authorization token, and the
 * subtitle and ad toggles write preferences and rebind the whole list.
 */
package tv.accedo.astro.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tribe.mytribe.R;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.SettingEntry;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.Tribe.Subscription;
import tv.accedo.astro.common.model.appgrid.CMS.LanguageOption;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.CommonProgram;
import tv.accedo.astro.common.model.programs.Media;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.utils.PlaybackUtils;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.onboarding.PhNumberFragment;
import tv.accedo.astro.onboarding.nosub.view.impl.NoSubscriptionFragment;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.service.AppEnvManager;
import tv.accedo.astro.service.AppGridManager;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;
import tv.accedo.astro.settings.SettingsFragment;
import tv.accedo.astro.splash.SplashActivity;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference, so changes to the caller's list show up here and must be followed by a
     * notify call.
     */
    private List<SettingEntry> settingEntries;

    private SettingsFragment settingsFragment;
    /**
     * Shared pairs for the language and environment rows; binding rewrites their subtitle in place
     * instead of building a new pair each time.
     */
    private TextPair languageEntry;
    private TextPair environmentEntry;
    /**
     * One listener for every row; handleClick works out the action from the tapped row's tag.
     */
    private View.OnClickListener clickListener = v -> handleClick(v);
    /**
     * Passed as the progress flag when a single-line row shows a subscription label; stays true
     * until hideProgress is called.
     */
    private boolean showProgress = true;
    /**
     * Both popups are built on first tap and reused, keeping the anchor and offset taken at that
     * moment.
     */
    private ListPopupWindow languagePopup;
    private ListPopupWindow environmentPopup;
    /**
     * Fallback label for the language row when the CMS has no text for the saved option's title
     * key.
     */
    private String defaultLanguageName;

    public SettingsAdapter(SettingsFragment settingsFragment, List<SettingEntry> settingEntries) {
        this.settingsFragment = settingsFragment;
        this.settingEntries = settingEntries;
        // A later entry of the same type replaces an earlier one, so with duplicates the last type
        // 0 or 9 entry supplies the title. Subtitles start empty, which bindText shows as a
        // visible spinner until a value is filled in.
        for (int i = 0; i < settingEntries.size(); i++) {
            if (settingEntries.get(i).getType() == 0) {
                languageEntry = new TextPair(settingEntries.get(i).getText(), "");
            } else if (settingEntries.get(i).getType() == 9) {
                environmentEntry = new TextPair(settingEntries.get(i).getText(), "");
            }
        }
        // Resolved once here; it is not refreshed while this adapter lives.
        defaultLanguageName = settingsFragment.translate(settingsFragment.getResources().getString(R.string.filter_english));
    }

    public void setSettingEntries(List<SettingEntry> settingEntries){
        // Does not notify observers, so the caller has to trigger a refresh itself.
        this.settingEntries =settingEntries;
    }

    public void hideProgress() {
        // Affects only labels bound after the call; rows already on screen keep their spinner
        // until rebound.
        showProgress = false;
    }

    @Override
    public int getItemCount() {
        return settingEntries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Types 0, 4, 8, 9 and 11 map to the double-line layout (0), and every other type maps to
        // single-line (1); the 2, 6 and 7 cases return the same value as the default. For example,
        // an entry of type 6 gets view type 1 and is bound by a SingleLineViewHolder.
        switch (settingEntries.get(position).getType()) {
            case 0:
            case 4:
            case 8:
            case 9:
            case 11:
                return 0;
            case 2:
            case 6:
            case 7:
                return 1;
            default:
                return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new DoubleLineViewHolder(settingsFragment.getActivity()
                    .getLayoutInflater()
                    .inflate(R.layout.settings_item_double_line, parent, false));
        }
        if (viewType == 1) {
            // The holder constructor takes a ViewGroup, so the single-line layout root has to be
            // one.
            return new SingleLineViewHolder((ViewGroup) settingsFragment.getActivity()
                    .getLayoutInflater()
                    .inflate(R.layout.settings_item_single_line, parent, false));
        }
        // getItemViewType only yields 0 or 1, both handled above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is stored first; the language and environment cases below overwrite it with
        // the holder, which is how handleClick tells popup rows apart.
        holder.itemView.setTag(position);
        if (holder instanceof DoubleLineViewHolder) {
            DoubleLineViewHolder doubleLineViewHolder = (DoubleLineViewHolder) holder;
            int viewType = settingEntries.get(position).getType();
            switch (viewType) {
                case 4:
                    // Type 4 shows subscription status in double-line form: bindSubscriptionLabel
                    // sets the status as title and the manage-subscription text as value, with the
                    // arrow shown.
                    bindSubscriptionInfo(holder, 4);
                    break;
                case 6:
                    bindSubscriptionInfo(holder, 6);
                    break;
                case 0:
                    LanguageOption languageOption = new LanguageManager(settingsFragment.getActivity()).getLanguageOption();
                    // With no saved option, the row is left as an earlier bind left it.
                    if (languageOption != null) {
                        String langName = CmsService.getInstance().getString(languageOption.getTitleKey());
                        // Missing or empty CMS text falls back to the English label resolved in
                        // the constructor.
                        if (langName == null || langName.equals("")) {
                            langName = defaultLanguageName;
                        }
                        languageEntry.subtitle = langName;
                        doubleLineViewHolder.bindTyped(0, languageEntry, false);
                        // The holder as tag routes a tap to the language popup, because bindTyped
                        // set its kind to 0.
                        holder.itemView.setTag(doubleLineViewHolder);
                    }
                    break;
                case 8:
                    String subtitleLanguage = "";
                    // Without an attached context the subtitle stays empty, so bindText shows the
                    // spinner instead of a label.
                    if (settingsFragment != null && settingsFragment.getContext() != null) {
                        subtitleLanguage = PlaybackUtils.getSubtitleLanguageLabel(settingsFragment.getContext());
                    }
                    doubleLineViewHolder.bindTyped(8, new TextPair(settingEntries.get(position).getText(), subtitleLanguage), false);
                    break;
                case 9:
                    // The subtitle is the active environment's type name, and the holder tag
                    // routes taps to the environment popup through kind 9.
                    environmentEntry.subtitle = AppEnvManager.getCurrentEnv().getTypeName();
                    doubleLineViewHolder.bindTyped(9, environmentEntry, false);
                    holder.itemView.setTag(doubleLineViewHolder);
                    break;
                case 11:
                    // Shows the ad preference as the text "true" or "false", and defaults to
                    // "true" when detached. It is bound with kind 8, but its tag stays the
                    // position, so a tap still dispatches on entry type 11 to toggleSetting.
                    String adStatus = "true";
                    if (settingsFragment != null && settingsFragment.getContext() != null) {
                        adStatus = Boolean.toString(PlaybackUtils.shouldShowAd(settingsFragment.getContext()));
                    }
                    doubleLineViewHolder.bindTyped(8, new TextPair(settingEntries.get(position).getText(), adStatus), false);
                    break;
            }
        } else if (holder instanceof SingleLineViewHolder) {
            ((SingleLineViewHolder) holder).itemView.setOnClickListener(clickListener);
            ((SingleLineViewHolder) holder).bindLine(settingEntries.get(position).getText(), false, settingEntries.get(position).isShowRightArrow());
            int type = settingEntries.get(position).getType();
            // Only type 6 replaces the line text with subscription status.
            switch (type) {
                case 6:
                    bindSubscriptionInfo(holder, type);
                    break;
            }
        }
    }

    /**
     * Returns without touching the row when there is no token. Otherwise up to three labels are
     * written in turn, each through bindSubscriptionLabel, so the last one written is what shows.
     * An unsubscribed user first gets the no-subscription text. The first free_trial subscription
     * then replaces it with the access-ended message. Without a trial, the matching subscription's
     * plan cycle end date replaces it. For example, an unsubscribed user holding a free_trial
     * entry ends up seeing the trial message.
     */
    private void bindSubscriptionInfo(RecyclerView.ViewHolder holder, int type) {
        AuthorizationToken t = AuthRepository.getInstance().getAccountInfo().getAuthorizationToken();
        if(t==null){
            return;
        }
        boolean isSubscribed = t.isTribeUserSubscribed();
        boolean onTrial = false;
        Subscription[] subscriptions = t.getSubscriptionByRegion();
        if (!isSubscribed) {
            String label = settingsFragment.translate(settingsFragment.getResources().getString(R.string.txtNoSubsctiptionFound));
            bindSubscriptionLabel(holder, label);
        }
        if (subscriptions != null) {
            for (int i = 0; i < subscriptions.length; i++) {
                Subscription curSub = subscriptions[i];
                // Calling equals on the literal means a subscription with a null type is just
                // skipped.
                if ("free_trial".equals(curSub.getType())) {
                    onTrial = true;
                    String titleTemplate = CmsService.getInstance().getString(settingsFragment.getResources().getString(R.string.complementary_access_ended_msg));
                    String message = StringUtils.fillSubscriptionTemplate("", titleTemplate, curSub.getEndDatetime());
                    bindSubscriptionLabel(holder, message);
                    break;
                }
            }
        }

        // Only show the plan cycle end date when the user is not on a trial
        if (!onTrial && subscriptions != null) {
            Subscription curSub = AuthRepository.getInstance().getMatchingSubscription();
            // With no matching subscription, whichever label was bound earlier stays.
            if (curSub == null) return;
            String titleTemplate = CmsService.getInstance().getString(settingsFragment.getResources().getString(R.string.txtSubscriptionPlanCycleEndDate));
            String message = StringUtils.describeSubscription(curSub, titleTemplate);
            bindSubscriptionLabel(holder, message);
        }
    }

    /**
     * Two tag kinds arrive here. A DoubleLineViewHolder (language or environment row) is
     * dispatched on its kind and returns before any analytics. An Integer position is looked up in
     * the current entries, and a null tag is ignored.
     */
    private void handleClick(View view) {
        GtmEvent.EventBuilder eventBuilder = GtmEvent.builder().userAction();
        if (view.getTag() instanceof DoubleLineViewHolder) {
            DoubleLineViewHolder holder = (DoubleLineViewHolder) view.getTag();
            switch (holder.kind) {
                case 0:
                    showLanguagePopup(holder);
                    break;
                case 9:
                    showEnvironmentPopup(holder);
                    break;
            }
            return;
        }

        if (view.getTag() == null) {
            return;
        }

        // The unboxing cast relies on onBindViewHolder having stored the position; entry types not
        // listed below do nothing.
        int position = (int) view.getTag();
        int type = settingEntries.get(position).getType();
        String actionLabel = null;
        // Only types 7, 2 and 4 set actionLabel, so only they send the event started above; the
        // subtitle toggle sends its own event.
        switch (type) {
            case 8:
                toggleSubtitles();
                break;
            case 10:
                promptPlayVideo();
                break;
            case 7:
                actionLabel = "Visit our Facebook page";
                if (settingsFragment != null) {
                    settingsFragment.openFacebookPage();
                }
                break;
            case 2:
                PhNumberFragment.newInstance(null, "setting")
                        .show(settingsFragment.getFragmentManager(), null);
                actionLabel = "Update Your Phone Number";
                break;
            case 4:
                NoSubscriptionFragment
                        .newInstance((CommonProgram) null)
                        .show(settingsFragment.getFragmentManager(), "noSubscriptionFragment");
                actionLabel = "Manage Subscription";
                break;
            case 11:
                toggleSetting();
                break;
        }
        if (actionLabel != null) {
            eventBuilder
                    .eventAction(actionLabel)
                    .eventLabel(actionLabel)
                    .send();
        }
    }

    private void promptPlayVideo() {
        // Skips when the fragment is missing or detached, since the dialog needs its activity; the
        // entered program id is handed to playVideo.
        if (settingsFragment == null || settingsFragment.getActivity() == null) return;

        DialogHelper.showBackdoorDialog(settingsFragment.getActivity(), programId -> playVideo(programId));
    }

    private void toggleSetting() {

        if (settingsFragment != null) {
            // Flips the stored ad preference, then rebinds every row so the type 11 row shows the
            // new value.
            boolean isAdded = PlaybackUtils.shouldShowAd(settingsFragment.getContext());
            PlaybackUtils.setShouldShowAd(settingsFragment.getContext(), !isAdded);
            notifyDataSetChanged();
        }

    }

    /**
     * Loads the program on the io scheduler and handles the result on the main thread. It plays
     * only when the first media's DASH or HLS content has at least one release, and otherwise
     * shows a not-found message. The host check guards against the fragment detaching while
     * loading, and any load error, including a null program, gets the generic message.
     */
    private void playVideo(String programId) {
        loadProgram(programId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(program -> {
                    if (getHostActivity() == null) {
                        return;
                    }
                    if (program.getMedias() != null && !program.getMedias().isEmpty()) {
                        Media.Content media = ((Media) program.getMedias()
                                .get(0))
                                .getDashOrHLSContent();
                        if (media.getReleases() != null && !media.getReleases().isEmpty()) {
                            PlayerActivity.startProgramPlayer(getHostActivity(), program, false);
                            return;
                        }
                    }
                    MessageUtils.showSnackbar("Video can't be found.");
                }, error -> MessageUtils.showSnackbar("Something wrong to play that video."));
    }

    private void bindSubscriptionLabel(RecyclerView.ViewHolder holder, String text) {
        // A double-line row takes the text as title and the CMS manage-subscription text as value,
        // with the arrow shown. A single-line row shows the text with the spinner following
        // showProgress and no arrow.
        if (holder instanceof DoubleLineViewHolder) {
            String manageSubscription = CmsService.getInstance().getString(settingsFragment.getResources().getString(R.string.txtManageSubscriptionInfo));
            ((DoubleLineViewHolder) holder).bindText(new TextPair(text, manageSubscription), true);
        } else {
            ((SingleLineViewHolder) holder).bindLine(text, showProgress, false);
        }
    }

    private AppCompatActivity getHostActivity() {
        // The cast requires the host to be an AppCompatActivity; the result is null once the
        // fragment is detached.
        return (AppCompatActivity) settingsFragment.getActivity();
    }

    /**
     * Wraps the callback lookup in an Observable that emits one program and completes, and turns a
     * null program into an error. The lookup runs anew on each subscription, and the method is
     * protected so subclasses can supply programs another way.
     */
    protected Observable<BaseProgram> loadProgram(String programId) {
        return Observable.create((Observable.OnSubscribe<BaseProgram>) emitter -> {
            ThePlatformRepository.getInstance()
                    .getProgram(programId, program -> {
                        if (program != null) {
                            emitter.onNext(program);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new NullPointerException("invalid program data"));
                        }
                    }, error -> emitter.onError(error));
        });
    }

    private void toggleSubtitles() {
        if (settingsFragment != null) {
            // Flips the preference before reading the label, so analytics records the label for
            // the new state; the full rebind refreshes the type 8 subtitle.
            boolean enabled = PlaybackUtils.isSubtitleEnabled(settingsFragment.getContext());
            PlaybackUtils.setSubtitleEnabled(settingsFragment.getContext(), !enabled);
            String analyticsOption = PlaybackUtils.getSubtitleLanguageLabel(settingsFragment.getContext());
            GtmEvent.builder().userAction()
                    .eventAction("Default Subtitle Language")
                    .eventLabel(analyticsOption)
                    .send();
            notifyDataSetChanged();
        }
    }

    private void showLanguagePopup(final DoubleLineViewHolder holder) {
        // Anchored to this holder's value view at first tap. The vertical offset is minus that
        // view's height, so a 48px-tall value gives an offset of -48 and the list opens over the
        // value instead of below it. If the view had zero height at that moment, the offset stays
        // 0 for the popup's lifetime.
        if (languagePopup == null) {
            languagePopup = new ListPopupWindow(settingsFragment.getActivity());
            languagePopup.setWidth((int) settingsFragment.getResources().getDimension(R.dimen.settings_app_language_list_width));
            languagePopup.setBackgroundDrawable(settingsFragment.getResources().getDrawable(R.drawable.spinner_bg));
            languagePopup.setAnchorView(holder.mOptionValue);
            languagePopup.setVerticalOffset(0 - holder.mOptionValue.getHeight());
            languagePopup.setAdapter(new LanguageAdapter(settingsFragment));
            languagePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position is used directly as an index into AppConfig's language
                    // options.
                    onLanguageSelected(position);
                }
            });
        }
        languagePopup.show();
    }

    private void showEnvironmentPopup(final DoubleLineViewHolder holder) {
        if (environmentPopup == null) {
            environmentPopup = new ListPopupWindow(settingsFragment.getActivity());
            environmentPopup.setWidth((int) settingsFragment.getResources().getDimension(R.dimen.settings_app_language_list_width));
            environmentPopup.setBackgroundDrawable(settingsFragment.getResources().getDrawable(R.drawable.spinner_bg));
            environmentPopup.setAnchorView(holder.mOptionValue);
            environmentPopup.setVerticalOffset(0 - holder.mOptionValue.getHeight());
            // Row positions are later turned back into environments by
            // AppConstants.Environment.from.
            environmentPopup.setAdapter(new EnvironmentAdapter(settingsFragment));
            environmentPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switchEnvironment(position);
                }
            });
        }
        environmentPopup.show();
    }

    private void onLanguageSelected(int position) {
        // Picking the already-saved language does nothing. For example, with options [en, ms] and
        // "ms" saved, tapping position 1 returns silently while position 0 opens the confirm
        // dialog. A missing list or out-of-range position still reaches confirmation, where
        // changeLanguage falls back to "en".
        languagePopup.dismiss();
        List<LanguageOption> languageOptions = AppConfig.getInstance().getLanguageOptions();
        LanguageOption selectedOption = languageOptions == null || position >= languageOptions.size() ? null : languageOptions.get(position);
        LanguageManager languageManager = new LanguageManager(settingsFragment.getActivity());
        if (selectedOption != null && selectedOption.getCode()
                .equals(languageManager.getDefaultLanguageCode())) {
            return;
        }
        confirmLanguageChange(position);
    }

    private void switchEnvironment(final int position) {
        environmentPopup.dismiss();
        // The cache is cleared before the switch, even if setEnvironment then returns false and
        // nothing else happens.
        AppGridManager.getInstance()
                .clearCache();
        if (AppEnvManager.setEnvironment(AppConstants.Environment.from(position))) {
            Intent mStartActivity = new Intent(settingsFragment.getContext(), SplashActivity.class);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            settingsFragment.getContext()
                    .startActivity(mStartActivity);
            if (settingsFragment.getContext() instanceof Activity) {
                ((Activity) settingsFragment.getContext()).finish();
            }
            // Kill the process so the app restarts with the new environment
            Runtime.getRuntime()
                    .exit(0);
        }

    }

    /**
     * All four dialog texts go through translate. OK runs changeLanguage with the same position,
     * and Cancel does nothing further here.
     */
    private void confirmLanguageChange(final int position) {
        Resources resources = settingsFragment.getResources();
        DialogHelper.showConfirmDialog(settingsFragment.translate(resources.getString(R.string.txt_change_language_title)), settingsFragment.translate(resources.getString(R.string.txt_change_language_body)), settingsFragment.translate(settingsFragment.getResources()
                .getString(R.string.txt_Ok)), settingsFragment.translate(settingsFragment.getResources()
                .getString(R.string.btnCancel)), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage(position);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void changeLanguage(int position) {
        List<LanguageOption> languageOptions = AppConfig.getInstance().getLanguageOptions();
        LanguageOption selectedOption = languageOptions == null || position >= languageOptions.size() ? null : languageOptions.get(position);
        LanguageManager languageManager = new LanguageManager(settingsFragment.getActivity());
        // The code is saved before the relaunch below so the new task starts in the chosen
        // language; "en" is used when the position has no option.
        languageManager.saveDefaultLanguage(selectedOption != null ? selectedOption.getCode() : "en", true);

        String code = selectedOption != null ? selectedOption.getCode() : "en";
        // Analytics logs the CMS title of the chosen option, or of the "filterEnglish" key when
        // falling back.
        String name = selectedOption != null ? selectedOption.getTitleKey() : "filterEnglish";
        GtmEvent.builder().userAction()
                .eventAction("App Language")
                .eventLabel(CmsService.getInstance().getString(name))
                .send();

        settingsFragment.forwardMessage(code);

        Intent mStartActivity = settingsFragment.getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(settingsFragment.getActivity().getBaseContext().getPackageName());
        // CLEAR_TASK drops the current activities so the launch activity starts fresh under the
        // new language.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        settingsFragment.getActivity().startActivity(mStartActivity);
    }

    class SingleLineViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.settings_option_name)
        TextView mOptionName;

        @BindView(R.id.right_arrow)
        View mRightArrow;

        @BindView(R.id.progress)
        ProgressBar progressBar;

        SingleLineViewHolder(ViewGroup view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bindLine(String text, boolean progress, boolean arrow) {
            mRightArrow.setVisibility(arrow ? View.VISIBLE : View.GONE);
            progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
            if (progress) {
                // Raises the spinner above overlapping siblings while it is visible.
                progressBar.bringToFront();
            }
            mOptionName.setText(text);
        }
    }

    /**
     * Mutable label pair read directly by DoubleLineViewHolder.bindText; its fields are private
     * but reachable because it is nested in this class.
     */
    private static class TextPair {
        private String title;
        private String subtitle;

        public TextPair(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    class DoubleLineViewHolder extends RecyclerView.ViewHolder {
        /**
         * Which popup a tap opens: 0 opens language, 9 opens environment, and anything else opens
         * nothing. Only bindTyped sets it, and it is consulted only when the row's tag is this
         * holder.
         */
        int kind = 0;

        @BindView(R.id.settings_option_name)
        CustomTextView mOptionName;

        @BindView(R.id.settings_option_value)
        CustomTextView mOptionValue;

        @BindView(R.id.right_arrow)
        View mRightArrow;

        @BindView(R.id.progress)
        ProgressBar progressView;

        public DoubleLineViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The listener is attached once at creation, unlike single-line rows, which get it on
            // every bind.
            view.setOnClickListener(clickListener);
        }

        public void bindTyped(int kind, TextPair pair, boolean showArrow) {
            this.kind = kind;
            bindText(pair, showArrow);
        }

        public void bindText(TextPair pair, boolean showArrow) {
            mOptionName.setText(pair.title);
            mOptionValue.setText(pair.subtitle);
            mRightArrow.setVisibility(showArrow ? View.VISIBLE : View.GONE);
            // A null or empty subtitle shows the spinner as a placeholder, as with the language
            // and environment pairs before their values are filled in.
            if (pair.subtitle != null && pair.subtitle.length() > 0) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }
}
