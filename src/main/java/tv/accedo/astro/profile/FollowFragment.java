/*
 * Shows a profile's followers or followees in a dialog list with a search mode, and fills the
 * signed-in user's own empty following list with fallback content instead. onCreateView reads the
 * target profile and mode from the arguments, binds views and reads page sizes; onStart then
 * reloads through loadFollowPage, whose results pass through showProfiles into mainAdapter. Typing
 * in the search box runs a debounced loadSearchPage, which feeds showSearchResults and
 * searchAdapter. Both adapters share one RecyclerView, and the layout manager's span lookup asks
 * for the next page when the last row is laid out. Subscriber callbacks check that subscriptions
 * is non-null, so results that arrive after onDetach skip UI work.
 */
package tv.accedo.astro.profile;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.common.decoration.SpacingItemDecoration;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.error.type.SsoErrorCodes;
import tv.accedo.astro.common.listeners.ProfileFollowListener;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.facebook.FriendsList;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.ErrorHandler;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.network.responses.ProfileResponse;
import tv.accedo.astro.onboarding.RegisterDialogFragment;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.ProfileRepository;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.sso.ServerException;

/**
 * A dialog fragment that also acts as the list adapter's listener. Row clicks, follow and unfollow
 * actions and the Facebook link request all come back here through the ProfileFollowListener
 * methods.
 */
public class FollowFragment extends RegisterDialogFragment implements ProfileFollowListener {

    @BindView(R.id.search_keyword_edit)
    EditText keywordEdit;

    @BindView(R.id.toolbar)
    Toolbar mainToolbar;

    @BindView(R.id.progress)
    ProgressBar progressBar;

    @BindView(R.id.follow_listview)
    RecyclerView recyclerView;

    @BindView(R.id.follow_header_text)
    CustomTextView titleTxt;

    @BindView(R.id.normal_search_button)
    ImageButton normalsearchButton;

    @BindView(R.id.cancel_button)
    ImageButton searchCancelButton;

    @BindView(R.id.search_back_button)
    ImageButton searchBackButton;

    @BindView(R.id.search_back_button_frame)
    FrameLayout search_back_button_framelayout;

    @BindView(R.id.back_button)
    ImageButton normalBackButton;

    @BindView(R.id.back_button_frame)
    FrameLayout back_button_framelayout;

    @BindView(R.id.general_toolbar_rel)
    RelativeLayout generalToolbarView;

    @BindView(R.id.search_toolbar_rel)
    RelativeLayout searchToolbarView;

    /**
     * Last response for the main list. Its page number drives paging and the stale-page guard in
     * loadFollowPage. In invite-friends mode it is assembled locally and then merged.
     */
    ProfileResponse mainResponse;

    /**
     * Last search response. Its page is compared with requested pages to skip stale loads, and it
     * is reset to 1 when the query changes.
     */
    ProfileResponse searchResponse;

    /**
     * Both adapters are swapped on the same RecyclerView. searchAdapter is created only on the
     * first search result and is appended to after that.
     */
    FollowListViewAdapter mainAdapter, searchAdapter;

    /**
     * Replaced in showProfiles. Besides setting one column, its span lookup serves as the
     * end-of-list detector that triggers paging.
     */
    GridLayoutManager layoutManager;
    private Profile targetProfile;
    /**
     * Holds one of the FOLLOWEE constants. It changes at runtime: an empty own following list
     * switches it to MY_TRIBE or INVITE_FRIENDS, and reloads switch MY_TRIBE back to FOLLOWING.
     */
    private int followMode;
    /**
     * The query last recorded by isNewQuery, used to tell whether the text changed since the
     * previous search.
     */
    private String searchKeyword;
    /**
     * Chooses which list the span lookups page, which adapter refreshAdapters notifies, and
     * whether a debounced text change may start a search.
     */
    private boolean searchActive;
    /**
     * Set only for main-list pages above 1 and cleared in the FOLLOWING and FOLLOWERS callbacks.
     * It keeps repeated span lookups on the last row from starting overlapping page requests.
     */
    private boolean mainPageLoading;
    /**
     * Static, so a value read by one instance in loadPageSizes carries over to later instances. It
     * defaults to 10 until config is read.
     */
    public static int pageSize = 10, displayPageSize = 10;
    /**
     * Notified from onDetach when it is non-null.
     */
    private FollowFragment.DismissCallback dismissCallback;
    /**
     * Debounce timer for the search box. Each edit replaces it, and it is cancelled on clear and
     * in onDestroyView.
     */
    private Timer searchTimer;
    /**
     * Resolved once in onCreateView so the Rx callbacks and showError can use them without
     * resource lookups.
     */
    private String followMessagePrefix, unfollowMessage, errorTitle, errorDescription, okLabel;

    /**
     * Comma-separated Facebook friend ids built during the invite-friends load and passed to
     * searchByExternalIds.
     */
    public String friendIds;

    /**
     * Created in onCreateView. It receives activity results so that the Facebook login started in
     * onListChanged can finish.
     */
    CallbackManager callbackManager;

    /**
     * Created in onCreateView before any request subscribes. It is set to null in onDetach, and
     * callbacks test it to decide whether the UI still exists.
     */
    private CompositeSubscription subscriptions;

    /**
     * Both the back button and its surrounding frame close the dialog.
     */
    @OnClick(R.id.back_button_frame)
    public void onNormalBackButtonFrameClick(View view) {
        this.dismiss();
    }

    @OnClick(R.id.back_button)
    public void onNormalBackButtonClick(View view) {
        onNormalBackButtonFrameClick(view);
    }

    /**
     * Swaps the toolbars and sets searchActive. From then on the text watcher's debounced runs and
     * the span lookups act on search results instead of the main list.
     */
    @OnClick(R.id.normal_search_button)
    public void onNormalSearchButtonClick(View view) {
        if (searchToolbarView != null && generalToolbarView != null) {
            searchToolbarView.setVisibility(View.VISIBLE);
            generalToolbarView.setVisibility(View.GONE);
            mainToolbar.setBackground(getActivity().getResources()
                    .getDrawable(R.color.following_search_banner));
            searchActive = true;
            if (keywordEdit != null) {
                keywordEdit.requestFocus();
                // Any failure while showing the keyboard, such as a missing dialog, is ignored,
                // and the search bar stays open without a keyboard.
                try {
                    View view1 = getDialog().getCurrentFocus();
                    if (view1 != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(view1, InputMethodManager.SHOW_IMPLICIT);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Leaves search mode. It sets searchActive to false before hideSearchToolbar clears the text,
     * so the debounced watcher does not start a search for the empty text. It then clears search
     * results and reloads main page 1.
     */
    @OnClick(R.id.search_back_button_frame)
    public void onSearchBackBtnFrameOnClick(View view) {
        searchActive = false;
        hideSearchToolbar();
        buildIspUserJson();
        if (mainResponse != null) {
            mainResponse.setPage(1);
            if (recyclerView != null && mainAdapter != null) {
                // If the adapter shows that the user now follows someone, the MY_TRIBE fallback
                // gives way to the regular FOLLOWING list on reload.
                if (followMode == FOLLOWEE_MY_TRIBE && !mainAdapter.isFollowingNobody()) {
                    followMode = FOLLOWEE_FOLLOWING;
                }
                // Cleared first because showProfiles appends to an existing adapter, and reloading
                // page 1 on top of old rows would duplicate them.
                mainAdapter.clearProfiles();
                recyclerView.setAdapter(mainAdapter);
            }
            // The page was just set to 1, so the guard in loadFollowPage (current page greater
            // than requested) lets this request through.
            loadFollowPage(1);
        } else {
            // mainResponse is null in this branch, so showProfiles takes its null guard and
            // reports through showError(null).
            if (mainAdapter != null) {
                recyclerView.setAdapter(mainAdapter);
            }
            showProfiles(mainResponse);
        }
        // Drops focus and hides the soft keyboard. Failures are ignored, as in the opening path.
        if (keywordEdit != null) {
            keywordEdit.clearFocus();
            try {
                View view1 = getDialog().getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
            } catch (Exception e) {

            }
        }
    }

    @OnClick(R.id.search_back_button)
    public void onSearchBackBtnOnClick(View view) {
        onSearchBackBtnFrameOnClick(view);
    }

    /**
     * Clears the query and shows unfiltered search results. setText fires the text watcher, which
     * schedules a new timer, and the cancel that follows stops that timer so only the direct load
     * below runs.
     */
    @OnClick(R.id.cancel_button)
    public void onCancelBtnOnClick(View view) {
        if (keywordEdit != null) {
            keywordEdit.setText("");
            if (searchTimer != null) {
                searchTimer.cancel();
            }
            buildIspUserJson();
            // isNewQuery("") returns true unless the previous query was also empty. A true result
            // resets the search page to 1 inside loadSearchPage.
            loadSearchPage("", 1, isNewQuery(""));
            searchCancelButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a search result for invite-friends mode by filtering the main list locally. The match
     * is a case-sensitive substring test: keyword "an" keeps "Dana" but not "Anna". An empty
     * keyword keeps every name.
     */
    private ProfileResponse buildRegistrationJson(String keyword) {
        ProfileResponse mResponse = new ProfileResponse();
        if (mainResponse != null && mainResponse.getProfiles() != null) {
            for (Profile profile : mainResponse.getProfiles()) {
                if (profile.getName().contains(keyword)) {
                    mResponse.getProfiles().add(profile);
                }
            }
        }
        return mResponse;
    }

    /**
     * Resets the search results to the first page and clears the search list.
     */
    private void buildIspUserJson() {
        // Resetting the page to 1 lets the next loadSearchPage call for page 1 pass its stale-page
        // guard.
        if (searchResponse != null && searchAdapter != null) {
            searchResponse.setPage(1);
            searchAdapter.clearProfiles();
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the main list to page 1 and empties its adapter. Callers run it before reloading page
     * 1 so that the new rows are not appended to the old ones.
     */
    private void buildSsoUserInfoJson() {
        if (mainResponse != null) {
            mainResponse.setPage(1);
        }
        if (mainAdapter != null) {
            mainAdapter.clearProfiles();
        }
    }

    /**
     * Returns to the normal toolbar and empties the search box. Callers clear searchActive first,
     * so the text change this causes does not start a search.
     */
    private void hideSearchToolbar() {
        if (searchToolbarView != null && generalToolbarView != null && keywordEdit != null) {
            searchToolbarView.setVisibility(View.GONE);
            generalToolbarView.setVisibility(View.VISIBLE);
            mainToolbar.setBackground(getActivity().getResources().getDrawable(R.color.transparent));
            keywordEdit.setText("");
        }
    }

    /**
     * Records the query as a side effect. For example, if the last query was "ab", then "abc"
     * returns true and is stored, and a second "abc" returns false.
     */
    private boolean isNewQuery(String query) {
        if (query.equals(searchKeyword)) {
            return false;
        } else {
            searchKeyword = query;
            return true;
        }
    }

    /**
     * Loads one page of search results for the current mode. A new query resets the page to 1
     * before the stale-page guard runs, so a fresh search always starts at page 1.
     */
    private void loadSearchPage(String query, int page, boolean isNew) {
        if (searchResponse != null && isNew) {
            searchResponse.setPage(1);
        }

        // Without a target profile there is nothing to search. The same holds for the main list.
        if (targetProfile == null) {
            return;
        }

        if (followMode == FOLLOWEE_INVITE_FRIENDS) {
            // The invite friends list is filtered locally.
            searchResponse = buildRegistrationJson(query);
            showSearchResults(searchResponse);
            return;
        }

        // Skips requests for a page below the one already held. For example, if searchResponse is
        // on page 3 and page 1 is requested for the same query, nothing is sent.
        if (searchResponse != null && searchResponse.getPage() > page) {
            return;
        }

        searchActive = true;
        progressBar.setVisibility(View.VISIBLE);
        // Each result replaces searchResponse, and showSearchResults appends its profiles to the
        // existing search adapter.
        ProfileRepository.getInstance()
                .getFollowList(targetProfile.getId(), followMode, query, page, pageSize)
                .subscribe(new Subscriber<ProfileResponse>() {
            @Override
            public void onCompleted() {
                // When subscriptions is null the fragment has detached, so the views are left
                // alone.
                if (subscriptions != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                showError(e);
                if (subscriptions != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNext(ProfileResponse response) {
                if (subscriptions != null) {
                    searchResponse = response;
                    showSearchResults(searchResponse);
                }
            }
        });
    }

    /**
     * Reads page sizes from config metadata, a JSON string with one size for tablets and one for
     * phones. For example, {"followerScreenTablet":20,"followerScreenPhone":12} gives 12 on a
     * phone. Any exception falls back to 10. An empty string leaves the current static values
     * unchanged.
     */
    private void loadPageSizes() {
        try {
            String pageSizes = (String) AppConfig.getInstance()
                    .getMetadata()
                    .get("pageSize");
            if (!pageSizes.equals("")) {
                JsonObject jsonObject = new JsonParser().parse(pageSizes)
                        .getAsJsonObject();
                int tabletPg = jsonObject.get("followerScreenTablet")
                        .getAsInt();
                int phonePg = jsonObject.get("followerScreenPhone")
                        .getAsInt();
                // The tablet value is chosen from the device's resources. It goes into both
                // pageSize, which the requests use, and displayPageSize.
                if (ViewUtils.isTablet(getResources())) {
                    pageSize = tabletPg;
                    displayPageSize = tabletPg;
                } else {
                    pageSize = phonePg;
                    displayPageSize = phonePg;
                }
            }
        } catch (Exception e) {
            pageSize = 10;
            displayPageSize = 10;
        }
    }

    /**
     * The keyboard starts hidden, and pan mode shifts the dialog instead of resizing it when the
     * keyboard opens.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(true);
        getDialog().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Values of the "follow_mode" argument. setupViews compares against the literal 1, which
     * equals FOLLOWEE_FOLLOWERS.
     */
    private static final int FOLLOWEE_FOLLOWERS = 1;
    private static final int FOLLOWEE_FOLLOWING = 2;
    private static final int FOLLOWEE_MY_TRIBE = 3;
    private static final int FOLLOWEE_INVITE_FRIENDS = 4;

    /**
     * Order matters here. subscriptions must exist before onStart loads data, views must be bound
     * before setupViews uses them, and page sizes are read after setupViews but before the first
     * request in onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        subscriptions = new CompositeSubscription();
        View view = inflater.inflate(R.layout.fragment_follow, container, false);

        // This error type supplies the fallback title and description that showError uses when
        // nothing more specific matches.
        SSOErrorType ssoErrorType = AuthUtils.toSsoErrorType("199");

        ButterKnife.bind(this, view);

        keywordEdit.setImeActionLabel("Search", 0);
        // Search, Done or Enter only hides the keyboard and consumes the event. The search itself
        // comes from the debounced text watcher.
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Log.e("Editor", "Editor");
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent
                        .getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // If no profile argument is given, targetProfile stays null, and every load and search
        // then returns early.
        Profile profile = (Profile) getArguments().getSerializable("profile");
        followMode = getArguments().getInt("follow_mode");
        followMessagePrefix = resolveString(R.string.txtFollowConfirmationPositivePrefix);
        unfollowMessage = resolveString(R.string.txtFollowConfirmationUnfollowed);
        errorTitle = resolveString(ssoErrorType.getErrorTitleResId());
        errorDescription = resolveString(ssoErrorType.getErrorDescResId());
        okLabel = resolveString(R.string.txt_Ok);

        if (profile != null) {
            targetProfile = profile;
        }

        setupViews();
        loadPageSizes();
        callbackManager = CallbackManager.Factory.create();
        return view;
    }

    /**
     * Sets the initial widget state and the title (Followers for mode 1, Following for every other
     * mode). It also attaches the debounced search watcher and an initial layout manager with
     * paging.
     */
    private void setupViews() {
        searchToolbarView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        keywordEdit.setHint(resolveString(R.string.txtFollowSearchUserHit));
        searchCancelButton.setVisibility(View.INVISIBLE);

        if (followMode == 1) {
            titleTxt.setText(resolveString(R.string.txtFollowers));
        } else {
            titleTxt.setText(resolveString(R.string.txtFollowing));
        }
        updateSearchButton();
        // Each edit cancels the pending timer and schedules a new one 800 ms later, so only the
        // last edit in a burst searches. For example, typing "a" then "b" 300 ms apart sends one
        // search for "ab" 800 ms after the "b".
        keywordEdit.addTextChangedListener(new TextWatcher() {
            private final long debounceMillis = 800L;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && !s.toString().equals("")) {
                    searchCancelButton.setVisibility(View.VISIBLE);
                } else {
                    searchCancelButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on a background thread, so the search is posted to the UI
                        // thread. The null check skips it once the fragment has no activity.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (searchActive && keywordEdit != null) {
                                        String query = keywordEdit.getText()
                                                .toString();
                                        loadSearchPage(query, 1, isNewQuery(query));
                                    }
                                }
                            });
                        }
                    }
                }, debounceMillis);
            }
        });

        // A one-column grid. getSpanSize always returns 1 and is used only to notice when the last
        // item is laid out, which then requests the next page.
        layoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (searchActive) {
                    if (searchAdapter == null || searchAdapter.getItemCount() == 0) {
                        return 1;
                    }
                    if (position == searchAdapter.getItemCount() - 1) {
                        loadNextSearchPage(searchResponse);
                    }
                } else {
                    if (mainResponse != null) {
                        if (mainAdapter != null) {
                            if (mainAdapter.getItemCount() > 0 && position == mainAdapter.getItemCount() - 1) {
                                loadNextMainPage(mainResponse);
                            }
                        }
                    }
                }
                return 1;
            }
        });
    }

    /**
     * For another user's profile the button is always shown. For the own profile it is hidden when
     * the visible list is empty; the FOLLOWING list uses isFollowingNobody to decide this. In
     * INVITE_FRIENDS mode the visibility is left as it was.
     */
    private void updateSearchButton() {
        if (normalsearchButton == null) {
            return;
        }

        // Confirm own profile.
        if (!isOwnProfile()) {
            normalsearchButton.setVisibility(View.VISIBLE);
        }
        else if (searchActive && searchAdapter != null) {
            // Hide search button if no results.
            if (followMode == FOLLOWEE_FOLLOWING) {
                normalsearchButton.setVisibility(searchAdapter.isFollowingNobody() ?
                        View.GONE : View.VISIBLE);
            } else if (followMode == FOLLOWEE_FOLLOWERS || followMode == FOLLOWEE_MY_TRIBE) {
                normalsearchButton.setVisibility(searchAdapter.getItemCount() <= 0 ?
                        View.GONE : View.VISIBLE);
            }
        } else if (mainAdapter != null) {
            if (followMode == FOLLOWEE_FOLLOWING) {
                normalsearchButton.setVisibility(mainAdapter.isFollowingNobody() ?
                        View.GONE : View.VISIBLE);
            } else if (followMode == FOLLOWEE_FOLLOWERS || followMode == FOLLOWEE_MY_TRIBE) {
                normalsearchButton.setVisibility(mainAdapter.getItemCount() <= 0 ?
                        View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Picks a message in this order: no active network or a network exception gives the network
     * error; a ServerException gives the dialog for error type "997". Otherwise the exception
     * message is looked up in errorsByCode, with the generic dialog as the last fallback. A null
     * argument reaches that generic dialog, and any exception while showing the message is
     * swallowed.
     */
    private void showError(Throwable e) {
        try {
            boolean activeNetwork = false;
            ConnectivityManager cm = (ConnectivityManager) baseActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm.getActiveNetworkInfo() != null) {
                activeNetwork = true;
            }

            if (!activeNetwork) {
                showNetworkError();
            } else if (e != null && ErrorHandler.isNetworkException(new Exception(e))) {
                showNetworkError();
            } else if (e instanceof ServerException) {
                SSOErrorType ssoErrorType = AuthUtils.toSsoErrorType("997");
                DialogHelper.showMessageDialogForActivity(getActivity(),
                        resolveString(ssoErrorType.getErrorTitleResId()),
                        resolveString(ssoErrorType.getErrorDescResId()),
                        resolveString(R.string.txt_Ok));
            } else {
                SSOErrorType error = e != null ? SsoErrorCodes.errorsByCode.get(e.getMessage()) : null;
                if (error != null) {
                    DialogHelper.showMessageDialogForActivity(getActivity(),
                            resolveString(error.getErrorTitleResId()),
                            resolveString(error.getErrorDescResId()),
                            okLabel);
                } else {
                    DialogHelper.showMessageDialogForActivity(getActivity(),
                            errorTitle,
                            errorDescription,
                            okLabel);
                }
            }

        } catch (Exception e1) {

        }
    }

    /**
     * Applies only to the own profile. An empty following list switches the mode to INVITE_FRIENDS
     * when Facebook is linked and to MY_TRIBE otherwise, then loads again. Because the mode
     * changes first, the reload does not return to the FOLLOWING branch.
     */
    private void applyPageState(int total) {

        if (!isOwnProfile()) return;

        if (followMode == FOLLOWEE_FOLLOWING && total == 0) {
            if (FacebookSsoHelper.isFacebookLinked()) {
                followMode = FOLLOWEE_INVITE_FRIENDS;
            }
            else {
                followMode = FOLLOWEE_MY_TRIBE;
            }
            loadFollowPage(1);
        }
        else if (followMode != FOLLOWEE_FOLLOWERS && total > 0 && mainAdapter != null) {
            mainAdapter.setHasNoFollowers(false);
        }
        updateSearchButton();
    }

    /**
     * Reloads before super.onStart, so each return to the dialog checks again whether the
     * following list is still empty.
     */
    @Override
    public void onStart() {
        reloadOnStart();
        super.onStart();
    }

    /**
     * Loads one main-list page for the current followMode. It returns early when there is no
     * target, when a higher page is already held, or when a page above 1 is still loading.
     */
    private void loadFollowPage(int page) {
        if (targetProfile == null) {
            return;
        }
        if (mainResponse != null && mainResponse.getPage() > page) {
            return;
        }
        if (page > 1) {
            if (mainPageLoading) {
                return;
            }
            mainPageLoading = true;
        }
        progressBar.setVisibility(View.VISIBLE);
        switch (followMode) {
            // A response with total 0 is not shown. applyPageState decides on a fallback mode
            // instead. onCompleted is empty, so the progress bar is hidden in onNext or onError.
            case FOLLOWEE_FOLLOWING:
                subscriptions.add(ProfileRepository.getInstance()
                        .getFollowees(targetProfile.getId(), page, pageSize)
                        .subscribe(new Subscriber<ProfileResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                mainPageLoading = false;
                                showError(e);
                                if (subscriptions != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onNext(ProfileResponse profileResponse) {
                                mainPageLoading = false;
                                if (subscriptions != null) {
                                    progressBar.setVisibility(View.GONE);
                                    mainResponse = profileResponse;
                                    if (profileResponse.getTotal() > 0) {
                                        showProfiles(mainResponse);
                                        if (mainAdapter != null)
                                            mainAdapter.setHasNoFollowers(false);
                                    }
                                    else {
                                        applyPageState(profileResponse.getTotal());
                                    }
                                }
                            }
                        }));
                break;
            // Follower pages are always shown, even when empty. Paging continues through
            // loadNextMainPage until isLastPage is true.
            case FOLLOWEE_FOLLOWERS:
                subscriptions.add(ProfileRepository.getInstance()
                        .getFollowers(targetProfile.getId(), page, pageSize)
                        .subscribe(new Subscriber<ProfileResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                mainPageLoading = false;
                                showError(e);
                                if (subscriptions != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onNext(ProfileResponse profileResponse) {
                                mainPageLoading = false;
                                if (subscriptions != null) {
                                    progressBar.setVisibility(View.GONE);
                                    mainResponse = profileResponse;
                                    showProfiles(mainResponse);
                                }
                            }
                        }));
                break;
            // Ignores the page argument and always asks for page 1 with size 41, so this mode
            // shows one fixed page. mainPageLoading is not touched here.
            case FOLLOWEE_MY_TRIBE:
                subscriptions.add(ProfileRepository.getInstance()
                        .getProfileResponse(targetProfile.getId(), 1, 41)
                        .subscribe(new Subscriber<ProfileResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                showError(e);
                                if (subscriptions != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onNext(ProfileResponse profileResponse) {
                                if (subscriptions != null) {
                                    progressBar.setVisibility(View.GONE);
                                    mainResponse = profileResponse;
                                    showProfiles(mainResponse);
                                }
                            }
                        }));
                break;
            case FOLLOWEE_INVITE_FRIENDS:
                // A chain of steps: fetch a page of Facebook friends (size 20); turn them into
                // name-and-avatar profiles and collect their ids; look up app profiles for those
                // ids; fetch page 1 with size 40 for the target; merge both lists by id.
                ProfileRepository.getInstance().getFacebookFriends(page, 20)
                        .map(new Func1<List<FriendsList.Data>, ProfileResponse>() {
                            @Override
                            public ProfileResponse call(List<FriendsList.Data> facebookFriends) {

                                ProfileResponse profileResponse = new ProfileResponse();
                                profileResponse.setProfiles(new ArrayList<Profile>());

                                StringBuilder fbFriendsIds = new StringBuilder();
                                for (FriendsList.Data profile : facebookFriends) {
                                    Profile friendProfile = new Profile();
                                    friendProfile.setName(profile.getName());
                                    friendProfile.setAvatar(profile.getPicture());
                                    fbFriendsIds.append(profile.getId());
                                    fbFriendsIds.append(",");
                                    profileResponse.getProfiles().add(friendProfile);
                                    // Stops at 20 profiles even if the friends list holds more.
                                    if (profileResponse.getProfiles().size() == 20) break;
                                }

                                // Keep the comma separated friend ids for the lookup below.
                                friendIds = fbFriendsIds.toString();
                                // Removes the trailing comma, for example "11,22," becomes
                                // "11,22". An empty friends list leaves an empty string.
                                if (friendIds != null && friendIds.length() > 0 && friendIds.charAt(friendIds.length() - 1) == ',') {
                                    friendIds = friendIds.substring(0, friendIds.length() - 1);
                                }

                                mainResponse = profileResponse;
                                return profileResponse;
                            }
                        })
                        .flatMap(new Func1<ProfileResponse, Observable<ProfileResponse>>() {
                            @Override
                            public Observable<ProfileResponse> call(ProfileResponse profileResponse) {

                                // With no friend ids, an empty response stands in for the lookup
                                // and no network call is made.
                                if (friendIds.isEmpty()) {
                                    return Observable.just(new ProfileResponse());
                                }
                                else {
                                    return ProfileRepository.getInstance().searchByExternalIds(friendIds);
                                }
                            }
                        })
                        .flatMap(new Func1<ProfileResponse, Observable<ProfileResponse>>() {
                            @Override
                            public Observable<ProfileResponse> call(ProfileResponse profileResponse) {

                                // mainResponse now holds the app profiles that matched friend ids,
                                // replacing the name-only list built in the map step.
                                mainResponse = profileResponse;

                                return ProfileRepository.getInstance().getProfileResponse(targetProfile.getId(), 1, 40);
                            }
                        })
                        .subscribe(new Subscriber<ProfileResponse>() {
                            @Override
                            public void onNext(ProfileResponse profileResponse) {
                                if (subscriptions != null) {
                                    progressBar.setVisibility(View.GONE);
                                    List<Profile> mainProfiles = mainResponse.getProfiles();
                                    List<Profile> newProfiles = profileResponse.getProfiles();

                                    // Adds each fetched profile unless a profile with the same id
                                    // is already in the list, and stops once the list reaches 40.
                                    // For example, existing ids [5,7] and fetched [7,9] give
                                    // [5,7,9].
                                    for (int jala = 0; jala < newProfiles.size(); jala++) {
                                        boolean isAvailable = false;
                                        for (int malaysia = 0; malaysia < mainProfiles.size(); malaysia++) {
                                            if (mainProfiles.get(malaysia).getId() == newProfiles.get(jala).getId()) {
                                                isAvailable = true;
                                                break;
                                            }
                                        }

                                        if (!isAvailable) {
                                            mainProfiles.add(newProfiles.get(jala));
                                            if (mainProfiles.size() == 40) break;
                                        }
                                    }

                                    // Setting total and perpage to the list size with page 1 makes
                                    // isLastPage compute size minus size times 1, which is 0. That
                                    // counts as the last page, so no further load is asked for.
                                    mainResponse.setTotal(mainResponse.getProfiles().size());
                                    mainResponse.setPage(1);
                                    mainResponse.setPerpage(mainResponse.getProfiles().size());

                                    showProfiles(mainResponse);
                                }
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                showError(e);
                                if (subscriptions != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                break;
            default:
        }
    }

    /**
     * Shows a main-list response, or calls showError(null) if the view, target or response is
     * missing. It builds a new layout manager, then either appends to the existing adapter or
     * creates the adapter on the first call.
     */
    private void showProfiles(final ProfileResponse response) {
        if (recyclerView == null || targetProfile == null || response == null) {
            showError(null);
            return;
        }

        // The new manager is attached to the RecyclerView here only when the adapter is first
        // created. On other calls it is attached when showSearchResults runs.
        layoutManager =
                new GridLayoutManager(getContext(), 1,
                GridLayoutManager.VERTICAL, false);
        // While searching, the search list pages from here. In the main list only FOLLOWING and
        // FOLLOWERS page further from here. MY_TRIBE and INVITE_FRIENDS are loaded as one fixed
        // page.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (searchActive) {
                    if (searchAdapter != null && searchAdapter.getItemCount() > 0
                            && position == searchAdapter.getItemCount() - 1) {
                        loadNextSearchPage(searchResponse);
                    }
                    return 1;
                }
                if (response != null) {
                    if (mainAdapter != null) {
                        if (mainAdapter.getItemCount() > 0 && position == mainAdapter.getItemCount() - 1) {
                            if (followMode == FOLLOWEE_FOLLOWING ||
                                    followMode == FOLLOWEE_FOLLOWERS) {
                                loadNextMainPage(response);
                            }
                        }
                    }
                }
                return 1;
            }
        });

        if (mainAdapter != null && response != null) {
            if (isOwnProfile()) {
                // For the own profile, the empty-state flag is set only in MY_TRIBE mode. Other
                // modes clear it.
                mainAdapter.setHasNoFollowers(followMode == FOLLOWEE_MY_TRIBE);
            }
            mainAdapter.addProfiles(response.getProfiles(), null);
            mainAdapter.notifyDataSetChanged();
            // A first page re-attaches the adapter and scrolls to the top. Later pages only append
            // rows and keep the scroll position.
            if (response.getPage() == 1) {
                recyclerView.setAdapter(mainAdapter);
                recyclerView.scrollToPosition(0);
            }
        } else {
            recyclerView.setLayoutManager(layoutManager);
            // Skipped once searchAdapter exists, because showSearchResults added the spacing
            // decoration when it created that adapter. Either order therefore ends with one
            // decoration.
            if (searchAdapter == null) {
                recyclerView.addItemDecoration(SpacingItemDecoration.create(layoutManager,
                        (int) getActivity().getResources()
                                .getDimension(R.dimen.catalog_error_fragment_tile_space),
                        getActivity().getResources()
                                .getDimensionPixelOffset(R.dimen.catalog_error_fragment_tile_space),
                        true));
            }

            // The adapter receives this fragment as its listener, so row clicks and follow actions
            // come back to the methods below.
            mainAdapter = new FollowListViewAdapter(baseActivity, response, targetProfile.getId(), this, followMode, null);
            if (isOwnProfile()) {
                mainAdapter.setHasNoFollowers(followMode == FOLLOWEE_MY_TRIBE);
            }
            recyclerView.setAdapter(mainAdapter);
        }
        refreshAdapters();
    }

    /**
     * Shows search results and attaches the shared layout manager. An existing adapter gets the
     * new profiles appended along with the keyword. Otherwise a new adapter is created with the
     * keyword. The empty-state flag is always cleared for search lists.
     */
    private void showSearchResults(ProfileResponse response) {
        if (recyclerView == null || targetProfile == null || response == null) {
            showError(null);
            return;
        }

        if (layoutManager == null) {
            layoutManager =
                    new GridLayoutManager(getContext(), 1,
                    GridLayoutManager.VERTICAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);

        // The spacing decoration is added only before either adapter exists, so it is not added
        // twice to the RecyclerView.
        if (searchAdapter == null && mainAdapter == null) {
            recyclerView.addItemDecoration(SpacingItemDecoration.create(layoutManager,
                    (int) getActivity().getResources()
                            .getDimension(R.dimen.catalog_error_fragment_tile_space),
                    getActivity().getResources()
                            .getDimensionPixelOffset(R.dimen.catalog_error_fragment_tile_space),
                    true));
        }

        if (searchAdapter != null && response != null) {
            searchAdapter.addProfiles(response.getProfiles(), searchKeyword);
            layoutManager.scrollToPosition(1);
            searchAdapter.notifyDataSetChanged();
        } else {
            searchAdapter = new FollowListViewAdapter(
                    baseActivity, response, targetProfile.getId(), this, followMode, searchKeyword);
        }

        searchAdapter.setHasNoFollowers(false);
        recyclerView.setAdapter(searchAdapter);
    }

    /**
     * A page is the last one when total minus perpage times page is zero or less. For example,
     * with total 25 and perpage 10, page 2 leaves 5 and is not last, while page 3 leaves -5 and
     * is. A null response counts as last.
     */
    private boolean isLastPage(ProfileResponse response) {
        if (response == null) {
            return true;
        } else {
            boolean complete = (response.getTotal() - (response.getPerpage() * response.getPage()))
                    <= 0;
            return complete;
        }
    }

    /**
     * Checks the stored mainResponse, not the argument, and does nothing during search. Repeated
     * calls for the last row are stopped by mainPageLoading in loadFollowPage.
     */
    private void loadNextMainPage(final ProfileResponse response) {
        if (response != null && !isLastPage(mainResponse) && !searchActive) {
            loadFollowPage(mainResponse.getPage() + 1);
        }
    }

    /**
     * Uses the current text of the box. If the text changed since the last search, isNewQuery
     * returns true and loadSearchPage resets the stored page to 1 before its stale-page guard
     * runs.
     */
    private void loadNextSearchPage(final ProfileResponse response) {
        if (searchResponse != null && !isLastPage(response)) {
            loadSearchPage(keywordEdit.getText()
                            .toString(), searchResponse.getPage() + 1,
                    isNewQuery(keywordEdit.getText()
                            .toString()));
        }
    }

    /**
     * Notifies whichever adapter is visible and updates the search button. In the fallback modes
     * it also sets the empty-state flags from the cached followee count: a count of 0 shows the
     * invite prompt when Facebook is linked and the link prompt otherwise.
     */
    private void refreshAdapters() {

        if (searchActive && searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        } else if (mainAdapter != null) {
            mainAdapter.notifyDataSetChanged();
        }
        updateSearchButton();
        if (followMode == FOLLOWEE_MY_TRIBE || followMode == FOLLOWEE_INVITE_FRIENDS) {
            if (mainAdapter != null) {

                Profile localProfile = AuthRepository.getInstance().getCurrentProfile();

                if (localProfile != null) {
                    int follee = Integer.valueOf(localProfile.getFolloweeCount());
                    if (follee != 0) {
                        mainAdapter.setHasNoFollowers(false);
                    } else {
                        mainAdapter.setHasNoFollowers(true);
                        if (FacebookSsoHelper.isFacebookLinked()) {
                            mainAdapter.setShowInviteFriends(true);
                            mainAdapter.setLinkWithFb(false);
                        } else {
                            mainAdapter.setShowInviteFriends(false);
                            mainAdapter.setLinkWithFb(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares the signed-in profile's id with the target's id. It returns false when no one is
     * signed in.
     */
    private boolean isOwnProfile() {
        final Profile localProfile = AuthRepository.getInstance().getCurrentProfile();
        if (localProfile != null) {
            return localProfile.getId() == targetProfile.getId();
        }
        return false;
    }

    /**
     * Adjusts the cached followee count, stored as a string, by one and never lets it go below 0.
     * For example, "0" decremented gives -1, which is stored as "0".
     */
    private void updateFolloweeCount(boolean isDecrement) {
        final Profile localProfile = AuthRepository.getInstance().getCurrentProfile();

        if (localProfile != null) {
            int follee = Integer.valueOf(localProfile.getFolloweeCount());
            if (isDecrement) {
                follee--;
            } else {
                follee++;
            }

            localProfile.setFolloweeCount(String.valueOf(follee >= 0 ? follee : 0));
        }
    }

    /**
     * Reloads the contents of the list when the fragment starts.
     */
    private void reloadOnStart() {
        // In search mode, a MY_TRIBE dialog leaves search and reloads the following list. Any
        // other mode re-runs search page 1 with the current text.
        if (searchActive && searchAdapter != null && keywordEdit != null) {
            if (followMode == FOLLOWEE_MY_TRIBE){
                followMode = FOLLOWEE_FOLLOWING;
                searchActive = false;
                hideSearchToolbar();
                buildSsoUserInfoJson();
                loadFollowPage(1);
            }
            else {
                // With unchanged text, isNewQuery returns false. If more than one search page was
                // loaded, the guard in loadSearchPage skips this request and the shown results
                // stay.
                loadSearchPage(keywordEdit.getText()
                                .toString(),
                        1,
                        isNewQuery(keywordEdit.getText()
                                .toString()));
            }
        } else {
            // Empties the main list before page 1 is loaded again, so rows are replaced rather
            // than duplicated.
            buildSsoUserInfoJson();
            if (followMode == FOLLOWEE_MY_TRIBE){
                followMode = FOLLOWEE_FOLLOWING;
                searchActive = false;
            }
            loadFollowPage(1);
        }
    }

    /**
     * Opens the own-profile screen when the clicked id matches the signed-in user and the
     * other-user screen otherwise. The dialog is dismissed in every case, including when no one is
     * signed in.
     */
    @Override
    public void onProfileClicked(Profile profile, int pos) { // navigate to profile
        Profile localProfile = AuthRepository.getInstance().getCurrentProfile();

        if (localProfile != null && profile != null) {
            if (localProfile.getId() == profile.getId()) {
                MyProfileActivity.start(getActivity(), profile);
            }
            else {
                UserProfileActivity.start(getActivity(), profile);
            }
        }
        dismiss();
    }

    @Override
    public void onFollowClicked(final Profile profile, int pos, final FollowListViewAdapter.FollowCallback callback) { // perform follow
        // An id of 0 is ignored and no request is sent.
        if (profile.getId() == 0) {
            return;
        }
        // The stream carries Void, so the work happens in onCompleted. There it confirms the
        // adapter's callback, raises the cached followee count, refreshes the empty-state flags
        // and increments the shown follower count.
        subscriptions.add(ProfileRepository.getInstance()
                .follow(profile.getId())
                .subscribe(new Subscriber<Void>() {
            @Override
            public void onNext(Void responseMessage) {
            }

            @Override
            public void onCompleted() {
                if (subscriptions != null) {
                    callback.onSuccess();
                    updateFolloweeCount(false);
                    refreshAdapters();
                    // The follower count is kept as a string, so it is parsed and written back.
                    // For example, "12" becomes "13".
                    profile.setFollowerCount(
                            String.valueOf(Integer.valueOf(profile.getFollowerCount())
                                    .intValue() + 1));
                    try {
                        // Any failure while showing the confirmation snackbar is ignored. The
                        // follow itself has already succeeded.
                        MessageUtils.showSnackbar(followMessagePrefix + " @" + profile.getName());
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onError(Throwable e) {

                showError(e);
                if (subscriptions != null) {
                    callback.onFailure();
                }
            }
        }));
    }

    /**
     * Mirrors onFollowClicked, but with decrements. There is no id-0 check here.
     */
    @Override
    public void onUnfollowClicked(final Profile profile, int pos,
                                  final FollowListViewAdapter.FollowCallback callback) { // perform unfollow
        // On success the cached followee count drops, with a floor of 0 in updateFolloweeCount.
        // The profile's follower count string is lowered by one, so "13" becomes "12".
        subscriptions.add(ProfileRepository.getInstance()
                .unfollow(profile.getId())
                .subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                if (subscriptions != null) {
                    callback.onSuccess();
                    updateFolloweeCount(true);
                    refreshAdapters();
                    profile.setFollowerCount(
                            String.valueOf(Integer.valueOf(profile.getFollowerCount())
                                    .intValue() - 1));
                    try {
                        MessageUtils.showSnackbar(unfollowMessage + " @" + profile.getName());
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                showError(e);
                if (subscriptions != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onNext(Void nada) {
            }
        }));
    }

    /**
     * Called by the adapter's prompt to link Facebook. It logs an analytics event, then starts a
     * Facebook login whose result arrives through onActivityResult.
     */
    @Override
    public void onListChanged() {
        GtmEvent.builder()
                .userAction()
                .screenName("User Profile")
                .eventCategory("User Profile")
                .eventAction("Find Facebook Friends")
                .eventLabel("Find Facebook Friends")
                .send();

        FacebookSsoHelper sso = new FacebookSsoHelper(new FacebookSsoHelper.SsoCallback() {
            @Override
            public void onSuccess() {
                // Clears the main list first, so the invite-friends results replace the current
                // rows instead of being appended to them.
                buildSsoUserInfoJson();
                mainAdapter.setShowInviteFriends(true);
                mainAdapter.setLinkWithFb(false);
                followMode = FollowFragment.FOLLOWEE_INVITE_FRIENDS;
                loadFollowPage(1);
            }

            @Override
            public void onFailure(Throwable error) {
                // Error "F201" is dropped without any message. "201" and "202" are looked up in
                // linkTokenErrorsByCode, and every other error goes through showError.
                if ("F201".equals(error.getMessage())) {
                    return;
                } else {
                    if (error.getMessage()
                            .equals("201") || error.getMessage()
                            .equals("202")) {
                        SSOErrorType errorType = SsoErrorCodes.linkTokenErrorsByCode.get(
                                error.getMessage());
                        DialogHelper.showMessageDialog(resolveString(errorType.getErrorTitleResId()),
                                resolveString(errorType.getErrorDescResId()),
                                resolveString(R.string.txt_Ok));
                    } else {
                        showError(error);
                    }
                }
            }
        });
        // callbackManager is passed along so that the result forwarded in onActivityResult reaches
        // this login.
        sso.loginWithFacebook(callbackManager, this, null);
    }

    @Override
    public void onDetach() {
        // Unsubscribes everything in the composite and sets it to null. Callbacks that fire later
        // see null and leave the views alone.
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
            subscriptions.clear();
            subscriptions = null;
        }
        if(dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        super.onDetach();
    }

    /**
     * Cancels the pending debounce so that no search runs after the views are torn down. It then
     * resets the last touched row in each adapter and ignores any errors from doing so.
     */
    @Override
    public void onDestroyView() {
        if (searchTimer != null) {
            searchTimer.cancel();
        }

        if (mainAdapter != null) {
            if (mainAdapter.lastViewHolder != null) {
                try {
                    mainAdapter.lastViewHolder.reset();
                } catch (Exception e) {

                }
            }
        }

        if (searchAdapter != null) {
            if (searchAdapter.lastViewHolder != null) {
                try {
                    searchAdapter.lastViewHolder.reset();
                } catch (Exception e) {

                }
            }
        }

        super.onDestroyView();
    }

    /**
     * Lets a host react when the dialog detaches. onDetach calls onDismiss when a callback is set.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * Forwards results to the Facebook callback manager so that a login started from onListChanged
     * can complete.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
