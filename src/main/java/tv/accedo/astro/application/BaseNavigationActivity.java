/*
 * Base activity for the app's drawer screens: it builds the toolbar, search entry, expandable side
 * menu with its profile header, and the Cast button, mini controller and listeners. initialize
 * wires the drawer, header and Cast discovery once; onResume rebuilds the menu from AppConfig,
 * refreshes the header from AuthRepository and registers listeners, and onPause removes most of
 * them again. Menu and header taps close the drawer, send GTM events and route through
 * NavigationRouter, skipping any page whose path equals currentAppPath. Cast state flows through
 * castSession, the static mini controller and device fields, and CastManager, which every cast
 * callback drives.
 */
package tv.accedo.astro.application;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tribe.mytribe.R;

import hu.accedo.commons.appgrid.model.AppGridException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dagger.Lazy;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.auth.AuthException;
import tv.accedo.astro.chromecast.CastDialogFactory;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.chromecast.ExpandedControlsActivity;
import tv.accedo.astro.chromecast.MiniControllerFragment;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.Tribe.Subscription;
import tv.accedo.astro.common.model.account.AccountInfo;
import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.appgrid.SubMenuElement;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.CommonProgram;
import tv.accedo.astro.common.utils.DeepLinkHandler;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FullScreenProgressView;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.home.HomeFragment;
import tv.accedo.astro.home.FlagHolder;
import tv.accedo.astro.navigation.NavAdapter;
import tv.accedo.astro.navigation.NavigationRouter;
import tv.accedo.astro.onboarding.AccountActivity;
import tv.accedo.astro.onboarding.CouponFragment;
import tv.accedo.astro.onboarding.SsoOnboardingManager;
import tv.accedo.astro.onboarding.nosub.view.impl.NoSubscriptionFragment;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.repository.PageRepository;
import tv.accedo.astro.repository.YouTubeRepositoryApi;
import tv.accedo.astro.search.SearchActivity;
import tv.accedo.astro.service.AppEnvManager;
import tv.accedo.astro.service.AppGridService;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;
import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.userlist.UserListHelper;

/**
 * Implements both expandable-list click listeners so that header-group taps reach onGroupClick and
 * row taps reach onChildClick; subclasses give their content through inflateContent, showFragment
 * or getLayoutResId.
 */
public abstract class BaseNavigationActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    /**
     * Log tag for the media route callback's debug messages.
     */
    private String tag = BaseNavigationActivity.class.getName();

    /**
     * The components
     */
    @BindView(R.id.drawer_layout)
    public DrawerLayout mDrawer;
    /**
     * Holds the side menu; initialize adds the profile header as a list header, and setupSideMenu
     * attaches a fresh adapter on each resume.
     */
    @BindView(R.id.nav_view)
    public ExpandableListView mListView;
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.tribe_logo)
    public SimpleDraweeView mPageLogo;
    @BindView(R.id.searchView)
    public SearchView mSearchView;
    /**
     * Cast button; it is hidden when no devices are found or Wi-Fi is down, and shown again by the
     * cast state listener, the route callback or a CastManager state check.
     */
    @BindView(R.id.button_chromecast)
    public MediaRouteButton mediaRouteButton;
    @BindView(R.id.nav_chromecast_progress)
    public ProgressBar navChromecastProgress;
    /**
     * Full-screen progress view shown while a manual authorization refresh runs.
     */
    @BindView(R.id.parent_layout)
    FullScreenProgressView progressView;
    @BindView(R.id.share_btn_program)
    public ImageView shareButton;

    /**
     * Banner image at the top of the drawer header, loaded in initialize.
     */
    protected SimpleDraweeView bannerImage;
    /**
     * Last fragment passed to showFragmentWithBackStack; it is set before the transaction commits,
     * so it names the requested fragment even while the commit is pending.
     */
    protected Fragment currentFragment;
    /**
     * Shared Cast context; it is only set when Play services are available and setup got that far,
     * so every later use checks it for null.
     */
    protected CastContext castContext;
    /**
     * Context handed to NavAdapter each time the side menu is built.
     */
    protected Context appContext;
    /**
     * Drawer header inflated once in initialize; updateHeader, the coupon helpers and the drawer
     * slide handler all look up views inside it, so they rely on initialize having run.
     */
    protected View navHeaderView;
    /**
     * Side menu after filtering; setupSideMenu replaces it on each call, and refreshUserPages
     * walks it to start previews.
     */
    protected List<SideMenuElement> sideMenuElements;

    public ActionBar actionBar;

    protected Lazy<FeedQueryService> userApi;
    public Lazy<TribeAuthService> contentApi;
    protected Lazy<YouTubeRepositoryApi> contentRepository;

    /**
     * Template for drawer analytics events; builders copy it with from() and then add their own
     * action and label, so the user-action flag and category are set in one place.
     */
    private GtmEvent globalMenuEvent = GtmEvent.builder()
            .userAction()
            .eventCategory("Global Menu")
            .build();

    /**
     * Path of the page this screen shows; menu and header taps compare against it to avoid
     * reopening the current page, and it survives recreation through onSaveInstanceState.
     */
    protected String currentAppPath;
    /**
     * Tablet flag computed once in initialize from the resources.
     */
    protected boolean isTablet2;

    /**
     * Collects the menu preview subscriptions so that onDestroy can cancel them together.
     */
    private CompositeSubscription subscriptions;
    /**
     * Overwritten for each element in refreshUserPages, so after the loop it holds the page of the
     * last menu element.
     */
    private SideMenuElement.MenuPage currentMenuPage;
    /**
     * Adapter from the latest setupSideMenu; the drawer-close handler reads its group count.
     */
    private NavAdapter navAdapter;
    /**
     * Active Cast session; onResume looks it up when none is known, session start and resume set
     * it, and session end clears it only when the ended session is this one.
     */
    private CastSession castSession;
    private MediaRouter mediaRouter;
    private MediaRouteSelector mediaRouteSelector;
    /**
     * Route callback that counts discovered Cast routes to show or hide the button; added in
     * onStart and removed in onStop.
     */
    private MediaRouter.Callback routerCallback;
    /**
     * Set when a menu tap closes the drawer; the next close collapses every group and then clears
     * it, so a drawer closed without a tap keeps its groups expanded.
     */
    private boolean collapseOnDrawerClose;
    /**
     * One listener instance, so the object added in onResume is the same one removed in onPause.
     */
    private final SessionManagerListener<CastSession> sessionManagerListener = new CastSessionListener();

    @Override
    protected void injectDependencies() {
        // Hands this activity to the application's Dagger component, which fills its injected
        // fields.
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        // Inflates the Cast or non-Cast content stub, chosen by Play services availability.
        inflateChromecastStub();
        //Gcm Registration
        registerGcmToken().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                //Nothing to do
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Crashlytics.logException(throwable);
            }
        });

        // The subscription set must exist before loadMenuPreview adds to it and before onDestroy
        // unsubscribes it.
        subscriptions = new CompositeSubscription();

        isTablet2 = ViewUtils.isTablet(getResources());

        setupToolbar();

        // The toggle links the toolbar's navigation icon to the drawer and hooks the drawer events
        // below.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawer,
                getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Each time the drawer opens, a Global Menu event is sent that is kept out of
                // Google Analytics.
                GtmEvent.builder()
                        .from(globalMenuEvent)
                        .eventAction("Global Menu")
                        .eventLabel(getString(R.string.global_menu))
                        .excludeGoogleAnalytics()
                        .send();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The header layout is adjusted on every slide step, before the default toggle
                // animation runs.
                ViewUtils.adjustHeaderLayout(navHeaderView);

                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Groups are collapsed only when a menu tap asked for it; the flag is then reset
                // whatever its value was.
                if (collapseOnDrawerClose) {
                    int count = navAdapter.getGroupCount();

                    for (int position = 0; position < count; position++) {
                        mListView.collapseGroup(position);
                    }
                }
                collapseOnDrawerClose = false;
            }
        };
        // syncState makes the toggle icon match the drawer's current open or closed state.
        mDrawer.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // The header is inflated without a parent and added as a list header, so it scrolls
        // together with the menu rows.
        navHeaderView = getLayoutInflater().inflate(R.layout.nav_header_home, null);
        mListView.addHeaderView(navHeaderView);

        bannerImage = (SimpleDraweeView) navHeaderView.findViewById(R.id.banner_img);
        // A focus point of (1, 0) is the top-right corner, so when the banner is cropped that
        // corner stays in view.
        bannerImage.getHierarchy().setActualImageFocusPoint(new PointF(1F, 0F));
        // The banner is loaded by the key menu_header_image through ViewUtils.
        ViewUtils.loadImage(bannerImage, "menu_header_image");

        mListView.setOnChildClickListener(this);
        mListView.setOnGroupClickListener(this);

        // Removing the magnifier icon and adding it back moves it to the last position among its
        // parent's children; the null check covers a search view without that icon.
        ImageView mSearchIcon = (ImageView) mSearchView.findViewById(R.id.search_mag_icon);
        if (mSearchIcon != null) {
            ViewGroup vg = (ViewGroup) mSearchIcon.getParent();
            vg.removeView(mSearchIcon);
            vg.addView(mSearchIcon);
        }

        // A search tap sends its event, folds the search view back to its icon so it does not stay
        // expanded, and opens SearchActivity with no transition animation.
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GtmEvent.builder()
                        .userAction()
                        .eventCategory("Global Menu")
                        .eventAction("Search Button")
                        .eventLabel("Search Button")
                        .send();
                mSearchView.setIconified(true);
                startActivity(new Intent(BaseNavigationActivity.this, SearchActivity.class));
                //Animations
                overridePendingTransition(0, 0);
            }
        });

        // Saved state wins over the intent extra, so a recreated screen keeps a path set later
        // through setAppPath.
        if (savedInstanceState != null) {
            currentAppPath = savedInstanceState.getString("extraAppPath");
        } else {
            currentAppPath = getIntent().getStringExtra("extraAppPath");
        }
        // The variable named mobile holds the Wi-Fi network's info; it decides below whether the
        // Cast button starts hidden.
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Cast setup is done only with Play services; any exception here is caught and ignored,
        // which is why later Cast code checks its fields for null.
        try {
            if (CastManager.isPlayServicesAvailable(BaseNavigationActivity.this)) {
                mediaRouter = MediaRouter.getInstance(getApplicationContext());
                // The selector limits discovery to receivers of the Cast application id that
                // AppEnvManager returns.
                mediaRouteSelector = new MediaRouteSelector.Builder()
                        .addControlCategory(
                                CastMediaControlIntent.categoryForCast(
                                        AppEnvManager.getChromeCastID()))
                        .build();
                routerCallback = new MediaRouteCallback();
                mediaRouteButton.setRouteSelector(mediaRouteSelector);

                // The custom dialog factory supplies the device chooser dialogs, and
                // CastButtonFactory then ties the button to the Cast framework.
                mediaRouteButton.setDialogFactory(new CastDialogFactory());
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);

                initChromecast();
                // With Wi-Fi disconnected the button starts hidden; the state check below and the
                // listeners can make it visible again.
                if (!mobile.isConnected()) mediaRouteButton.setVisibility(View.GONE);

                // Forwards each Cast state to CastManager; a NO_DEVICES_AVAILABLE state hides the
                // button, and any other state shows it and tries the intro overlay.
                castStateListener = new CastStateListener() {
                    @Override
                    public void onCastStateChanged(int state) {
                        CastManager.getInstance().onCastStateChanged(state);

                        if (state == CastState.NO_DEVICES_AVAILABLE) {
                            mediaRouteButton.setVisibility(View.GONE);
                        } else {
                            mediaRouteButton.setVisibility(View.VISIBLE);
                            showCastIntroOverlay();
                        }
                    }
                };
                castContext = CastContext.getSharedInstance(this);
                castContext.removeCastStateListener(castStateListener);
                castContext.addCastStateListener(castStateListener);
                // When CastManager already reports devices, the button is shown at once, even if
                // the Wi-Fi check above hid it.
                if (CastManager.getInstance().getCastState2() != CastState.NO_DEVICES_AVAILABLE)
                    mediaRouteButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Makes the toolbar the support action bar with its title hidden and home-as-up enabled, so
     * the drawer toggle icon is shown; subclasses may override it.
     */
    protected void setupToolbar() {
        setSupportActionBar(getToolbar());
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Builds a cold Observable: nothing registers until subscribe, then the token request runs on
     * an IO thread and its true or false result is delivered on the main thread.
     */
    private Observable<Boolean> registerGcmToken() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> o) {
                register(o);
            }

            public void register(Subscriber<? super Boolean> subscriber) {
                try {
                    String token = GoogleCloudMessaging.getInstance(getApplicationContext())
                            .register(AppConstants.GCM_SENDER_ID);

                    // The token goes to CleverTap before true is emitted; an IOException from
                    // registration emits false instead of an error.
                    getCleverTapInstance().data.pushGcmRegistrationId(token, true);       //Push Token sent to Clever Tap for registration
                    subscriber.onNext(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onNext(false);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The drawer toggle and the action bar both take their toolbar from here, so a subclass can
     * return a different toolbar.
     */
    protected Toolbar getToolbar() {
        return mToolbar;
    }

    public LocalizedStringProvider getLocalizedStringProvider() {
        // Reads the lazily injected translation provider; the first call creates it.
        return translationService.get();
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        // Registration is checked first because it only happens in onResume.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        CastManager.isPlayServicesAvailable(this);
        super.onDestroy();
    }

    /**
     * Inflates a layout into the main fragment container; since it is attached to the root, the
     * returned view is the container, not the inflated layout.
     */
    protected View inflateContent(int layoutResId) {
        return getLayoutInflater().inflate(layoutResId,
                (ViewGroup) findViewById(R.id.main_fragment_container), true);

    }

    public ViewGroup getToolbarContainer() {
        // Returns null when the current layout has no toolbar container.
        return (ViewGroup) findViewById(R.id.toolbarContainer);
    }

    /**
     * A drawer locked closed cannot be swiped open; the call does nothing before the drawer is
     * bound.
     */
    public void setDrawerLocked(boolean lock) {
        if (mDrawer != null) {
            if (lock) {
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    /**
     * Unchecked cast: a wrong type argument fails with ClassCastException at the caller's
     * assignment, not here.
     */
    protected <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    /**
     * Swaps the drawer icon for a back arrow that finishes this activity, and locks the drawer
     * closed so it cannot be swiped open.
     */
    protected void setBackNavigation() {
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setAppPath(String appPath) {
        // The new path blocks reopening that page from the menu and is saved with the instance
        // state.
        currentAppPath = appPath;
    }

    /**
     * The title is turned into a String and translated before it is set, so it must not be null.
     */
    public void setToolbarTitle(CharSequence title) {
        if (mToolbar != null) {
            mToolbar.setTitle(translate(title.toString()));
        }
    }

    public void setSearchVisibility(int visibity) {
        // Takes a View visibility constant such as View.GONE; it does nothing before the search
        // view is bound.
        if (mSearchView != null) {
            mSearchView.setVisibility(visibity);
        }
    }

    @Override
    public String getTranslatedString(int resId) {
        // Looks up the Android string resource and passes it through translate.
        return translate(getString(resId));
    }

    /**
     * Decides visibility in order: a path containing the web page path is kept, one containing the
     * customer support path is hidden, and any other item, including one with a null path, is
     * hidden when it is disabled.
     */
    private boolean isMenuItemHidden(SideMenuElement sideMenuElement) {
        if (sideMenuElement.getPath() != null && sideMenuElement.getPath().contains(SideMenuElement.MenuPage.WEBPAGE.getPath())) {
            return false;
        } else if (sideMenuElement.getPath() != null && sideMenuElement.getPath().contains(SideMenuElement.MenuPage.CUSTOMER_SUPPORT.getPath())) {
            return true;
        }
        return !sideMenuElement.isEnabled();
    }

    private boolean shouldHideMenuItem(SideMenuElement menuItem) {
        // Treats an item as visible when no package manager is available or when the hidden check
        // throws.
        if (getPackageManager() != null) {
            try {
                return isMenuItemHidden(menuItem);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    protected void setupSideMenu() {
        // Reads the side menu from AppConfig, prunes hidden items, the logout item for logged-out
        // users and empty submenu entries, builds a fresh adapter, starts previews and attaches
        // the adapter; it runs on every onResume.
        sideMenuElements = AppConfig.getInstance().getSideMenu();

        if (sideMenuElements != null) {
            // Walking with an explicit iterator lets items be removed in place without a
            // ConcurrentModificationException.
            for (Iterator<SideMenuElement> iterator = sideMenuElements.iterator(); iterator.hasNext(); ) {
                SideMenuElement menuElement = iterator.next();
                if (shouldHideMenuItem(menuElement)) {
                    iterator.remove();
                    continue;
                }

                // Remove logout for non-logged in users
                if(menuElement.getPath().equals(SideMenuElement.MenuPage.LOGOUT.getPath())
                && !AuthRepository.getInstance().isLoggedIn()){
                    iterator.remove();
                }
                // Submenu entries are dropped when their title id is null, empty or disabled; the
                // null test comes first so length() is never called on null.
                if (menuElement.getSubmenus() != null) {
                    for (Iterator<SubMenuElement> iter = menuElement.getSubmenus().iterator(); iter.hasNext(); ) {
                        SubMenuElement submenuElement = iter.next();
                        if (submenuElement.getTitleId() == null || !submenuElement.isEnable() || submenuElement.getTitleId().length() == 0) {
                            iter.remove();
                        }
                    }
                }
            }
        } else {
            // with no menu in the config the drawer is empty
            sideMenuElements = new ArrayList<>();
        }

        // Each rebuild makes a new adapter with the translation provider used for the row titles.
        navAdapter = new NavAdapter(appContext, sideMenuElements, translationService.get());


        // Previews start before the adapter is attached; their results update this same adapter
        // object once it is shown.
        refreshUserPages();

        mListView.setAdapter(navAdapter);
    }

    private void refreshUserPages() {
        // Starts a preview for every menu element that maps to a user page, but only when the
        // account info and its authorization token both exist.
        for (SideMenuElement sme : sideMenuElements) {
            currentMenuPage = SideMenuElement.MenuPage.from(sme.getPath());

            if (currentMenuPage.isUserPage() && AuthRepository.getInstance().getAccountInfo() != null && AuthRepository.getInstance().getAccountInfo().getAuthorizationToken() != null) {
                loadMenuPreview(navAdapter, currentMenuPage);
            }
        }
    }

    /**
     * User-list changes posted on EventBus reload the user-page previews on the main thread; the
     * two FlagHolder events come from different packages and are written in full to tell them
     * apart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetAdapter(tv.accedo.astro.userlist.FlagHolder event) {
        refreshUserPages();
    }

    /**
     * A subscription change redraws the header without opening the no-subscription popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSubscription(tv.accedo.astro.home.FlagHolder flagHolder) {
        updateHeader(false);
    }


    /**
     * Marks the page as loading only for logged-in users, fetches its programs and keeps at most
     * three for the drawer preview; a stream error clears the loading state, and an exception
     * thrown while setting up the request is caught and ignored.
     */
    private void loadMenuPreview(final NavAdapter adapter, final SideMenuElement.MenuPage page) {

        adapter.setPageLoading(page, AuthRepository.getInstance().isLoggedIn());

        try {
            subscriptions.add(PageRepository.getInstance().fetchPrograms(page).subscribe(new Action1<List<BaseProgram>>() {
                @Override
                public void call(List<BaseProgram> programs) {
                    // Logged-out users get an empty preview even when programs were returned.
                    if (!AuthRepository.getInstance().isLoggedIn()) {
                        programs = new ArrayList();
                    }
                    adapter.setPageLoading(page, false);
                    // Five programs give a view of the first three, while two programs are copied
                    // into a new list of two.
                    adapter.setPagePrograms(page, programs.size() > 3 ? programs.subList(0, 3) : new ArrayList(programs));
                }
            }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            adapter.setPageLoading(page, false);
                        }
                    }
            ));
        } catch (Exception ex) {

        }
        adapter.setPageLoading(page, false);
    }

    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(8388611)) {
            mDrawer.closeDrawer(8388611);
        } else {
            if (this instanceof HomeActivity) {
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (frag instanceof HomeFragment) {
                    try {
                        AppGridService.getInstance(this).getClient().onApplicationQuit(this);
                    } catch (AppGridException e) {
                        e.printStackTrace();
                    }
                    finish();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void showFragment(BaseFragment fragment) {
        showFragmentWithBackStack(fragment, false);
    }

    /**
     * Replaces the main container's content, tagged with the fragment's simple class name; with
     * the back stack enabled the entry is named with the full class name, otherwise no entry is
     * added.
     */
    public void showFragmentWithBackStack(BaseFragment fragment, boolean enableBackStack) {
        String backStackName = enableBackStack ? fragment.getClass().getName() : null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        currentFragment = fragment;

        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (enableBackStack) transaction.addToBackStack(backStackName);
        // A plain commit throws IllegalStateException if it is called after the state has been
        // saved.
        transaction.commit();
    }

    public void showDialogFragment(DialogFragment dialog, String tag) {
        // The tag lets callers find the dialog later through the fragment manager.
        dialog.show(getSupportFragmentManager(), tag);
    }


    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {

        NavAdapter nadapter = (NavAdapter) expandableListView.getExpandableListAdapter();

        SubMenuElement selectedSubmenu = nadapter.getSubmenu(groupPosition, childPosition);
        collapseOnDrawerClose = true;
        closeDrawer();
        if (selectedSubmenu != null) {
            String path = selectedSubmenu.getPath();
            // A submenu whose path is already the current one only closes the drawer and ends in
            // the final return false.
            if (path != null && !path.equals(currentAppPath)) {
                Bundle bundle = new Bundle();
                bundle.putString("selected_submenu", selectedSubmenu.getPath());
                NavigationRouter.openPageWithBundle(this, path, bundle);

                // When the new page has the same menu page type as the current one, this activity
                // finishes without animation so the newly opened page takes its place.
                SideMenuElement.MenuPage page = NavigationRouter.parseMenuPage(selectedSubmenu.getPath());
                SideMenuElement.MenuPage currentPage = currentAppPath != null ? NavigationRouter.parseMenuPage(currentAppPath) : null;

                if (page == currentPage) {
                    overridePendingTransition(0, 0);
                    finish();
                }
                String gtmTitle = "";
                // Only TV show and movie submenus get a label for the event; any other page sends
                // an empty label.
                switch (page) {
                    case TVSHOW:
                        gtmTitle = getString(R.string.tvshow_selected_submenu, translate(selectedSubmenu.getTitleId()));
                        break;
                    case MOVIES:
                        gtmTitle = getString(R.string.movie_selected_submenu, translate(selectedSubmenu.getTitleId()));
                        break;
                    default:
                }
                GtmEvent.builder()
                        .from(globalMenuEvent)
                        .eventAction("Sub Menu")
                        .excludeGoogleAnalytics()
                        .eventLabel(gtmTitle)
                        .send();
                return true;
            }
        } else {
            BaseProgram selectedBaseProgram = nadapter.getProgram(groupPosition, childPosition);
            if (selectedBaseProgram != null) {
                String title = "Watchlist | " + selectedBaseProgram.getTitle();
                SideMenuElement parent = nadapter.getGroupElement(groupPosition);
                // A program under the Watchlist group is labelled Watchlist; a program under any
                // other group is labelled Recently Watched and tagged with the Video content type.
                if (SideMenuElement.MenuPage.from(parent.getPath()) == SideMenuElement.MenuPage.WATCHLIST) {
                    GtmUtils.programEventBuilder(selectedBaseProgram).userAction()
                            .eventCategory("Global Menu")
                            .eventAction("Sub Menu")
                            .excludeGoogleAnalytics()
                            .eventLabel(title)
                            .send();
                } else {
                    String titles = "Recently Watched | " + selectedBaseProgram.getTitle();
                    GtmUtils.programEventBuilder(selectedBaseProgram).userAction()
                            .eventCategory("Global Menu")
                            .eventAction("Sub Menu")
                            .excludeGoogleAnalytics()
                            .contentType("Video")
                            .eventLabel(titles)
                            .send();
                }
                // Marks in AuthRepository that the program was opened from the side menu before it
                // is opened.
                AuthRepository.getInstance().setFromSideMenu(true);
                NavigationRouter.openProgram(this, selectedBaseProgram, false);
            } else {
                // A row that is neither a submenu nor a program, such as a show-all row, opens its
                // group's page.
                SideMenuElement parent = nadapter.getGroupElement(groupPosition);
                if (SideMenuElement.MenuPage.from(parent.getPath()) == SideMenuElement.MenuPage.RECENTLY_WATCHED) {
                    // Logged-out users are sent into the login flow instead, and the click is
                    // reported as not handled.
                    if (!AuthRepository.getInstance().isLoggedIn()) {
                        AuthRepository.getInstance().startLoginFlow();
                        AccountActivity.start(this);
                        return false;
                    }
                    GtmEvent.builder()
                            .from(globalMenuEvent)
                            .eventAction("Sub Menu")
                            .excludeGoogleAnalytics()
                            .eventLabel("Recently Watched | Show All")
                            .send();
                }
                //Click on group with childs
                String path = nadapter.getGroupElement(groupPosition).getPath();
                // The group page opens only when it is not already the current page.
                if (path != null && !path.equals(currentAppPath)) {
                    NavigationRouter.openPageInNavigation(this, path);
                }
            }
        }
        return false;
    }

    /**
     * Saves the current path so that a recreated activity reads it back ahead of the intent extra.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("extraAppPath", currentAppPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onGroupClick(ExpandableListView p, View view, int groupPosition, long id) {

        NavAdapter listadapter = (NavAdapter) p.getExpandableListAdapter();
        if (listadapter.hasChildren(groupPosition)) {
            return false;
        }

        SideMenuElement element = listadapter.getGroupElement(groupPosition);
        String parentPath = element.getPath();
        collapseOnDrawerClose = true;
        closeDrawer();
        if (parentPath.equals(SideMenuElement.MenuPage.LOGOUT.getPath())) {
            GtmEvent.builder()
                    .userAction()
                    .excludeGoogleAnalytics()
                    .eventCategory("Global Menu")
                    .eventAction("Main Menu")
                    .eventLabel("Logout")
                    .send();
            // Logout shows a loader, clears bookmarks, logs out, switches to the release account,
            // then logs in as guest when guests are enabled or asks for authentication otherwise;
            // success and failure both hide the loader and start HomeActivity.
            DialogHelper.showFullScreenLoading(this);
            // Bookmarks are cleared before the network logout starts, so they are gone even when
            // logout fails.
            BookmarkRepository.getInstance().clear();

            AuthRepository.getInstance().logout().flatMap(new Func1<Object, Observable<AccountInfo>>() {
                @Override
                public Observable<AccountInfo> call(Object o) {
                    return AuthRepository.getInstance().switchToReleaseAccount();
                }
            }).flatMap(new Func1<AccountInfo, Observable<?>>() {
                @Override
                public Observable<?> call(AccountInfo accountInfo) {
                    if (AppConfig.getInstance().isGuestEnabled()) {
                        return SsoOnboardingManager.getInstance().loginAsGuest();
                    }
                    return AuthRepository.getInstance().requestAuthentication();
                }
            }).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    DialogHelper.hideFullScreenLoading();
                    HomeActivity.start(BaseNavigationActivity.this);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    DialogHelper.hideFullScreenLoading();
                    HomeActivity.start(BaseNavigationActivity.this);
                }
            });

            return true;
        } else if (!parentPath.equals(currentAppPath)) {
            SideMenuElement.MenuPage menuPage = SideMenuElement.MenuPage.from(parentPath);
            // Playlist taps skip the main menu event; every other page sends its translated title
            // as the label.
            if (!menuPage.name().equals(SideMenuElement.MenuPage.PLAYLIST.name())) {
                GtmEvent.builder()
                        .from(globalMenuEvent)
                        .excludeGoogleAnalytics()
                        .eventAction("Main Menu")
                        .eventLabel(translate(element.getTitleId()))
                        .send();
            }
            if (menuPage.name().equals(SideMenuElement.MenuPage.PLAYLIST.name())) {
                if (AuthRepository.getInstance().isLoggedIn()) {
                    NavigationRouter.openPageInNavigation(this, element.getPath());
                } else {
                    AuthRepository.getInstance().startLoginFlow();
                    AccountActivity.start(this);
                }
            } else if ("tribe://home".equals(parentPath)) {
                HomeActivity.start(this);
            } else {
                // Other pages get their title id as deeplinkTitle and their own path as
                // selected_submenu.
                Bundle bundle = new Bundle();
                bundle.putString("deeplinkTitle", element.getTitleId());
                bundle.putString("selected_submenu", element.getPath());
                NavigationRouter.openPageWithBundle(this, element.getPath(), bundle);
            }
            return true;
        }
        return false;
    }


    @Override
    protected void onPause() {
        if (CastManager.isPlayServicesAvailable(BaseNavigationActivity.this)) {
            try {
                if (castContext != null && castContext.getSessionManager() != null)
                    castContext.getSessionManager().removeSessionManagerListener(sessionManagerListener, CastSession.class);
                if (castSession != null && castSession.getRemoteMediaClient() != null)
                    castSession.getRemoteMediaClient().removeListener(remoteMediaListener);
                if (castContext != null)
                    castContext.removeCastStateListener(castStateListener);

            } catch (Exception e) {

            }
        }
        super.onPause();
        // The receiver and handler fields are set to null so that the next onResume registers and
        // starts them again.
        if (serverDownReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(serverDownReceiver);
            serverDownReceiver = null;
        }
        if (handler != null) {
            handler.removeCallbacks(serverStatusCheck);
            handler = null;
        }
        // A refresh still running is cancelled so that its callbacks do not touch the header after
        // the screen pauses.
        if (refreshSubscription!=null){
            refreshSubscription.unsubscribe();
        }
        CastManager.hideOverlay(BaseNavigationActivity.this);
        // The drawer is closed so the screen is shut when the user comes back to it.
        closeDrawer();
    }

    @Override
    protected void onStart() {
        // Route discovery runs only with Play services and only when initialize created the
        // router; it pairs with the removal in onStop.
        super.onStart();
        if (CastManager.isPlayServicesAvailable(this) && mediaRouter != null)
            mediaRouter.addCallback(mediaRouteSelector, routerCallback, 4);
    }

    @Override
    protected void onStop() {
        // Discovery stops with the screen; onStart adds the callback again.
        if (mediaRouter != null)
            mediaRouter.removeCallback(routerCallback);
        super.onStop();
    }

    @Override
    protected void onResume() {
        if (CastManager.isPlayServicesAvailable(BaseNavigationActivity.this)) {
            try {
                // The session is looked up from the shared Cast context only when none is known
                // yet.
                if (castSession == null)
                    castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
                if (castContext != null && castContext.getSessionManager() != null && sessionManagerListener != null) {
                    castContext.getSessionManager().addSessionManagerListener(sessionManagerListener, CastSession.class);
                }
                // The media listener is attached to the session's client so that the overlay
                // follows the playback queue.
                if (castSession != null && castSession.getRemoteMediaClient() != null)
                    castSession.getRemoteMediaClient().addListener(remoteMediaListener);
                if (castContext != null)
                    castContext.addCastStateListener(castStateListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The mini controller is rebuilt on each resume when Play services are present.
            setupMiniController();

        }
        inflateChromecastStub();

        super.onResume();

        // The registration check is needed because onResume runs many times; unregistering happens
        // only in onDestroy, so a paused activity still gets events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        ViewUtils.applyOrientation(BaseNavigationActivity.this);
        // This class returns true here, so user lists refresh on each resume unless a subclass
        // overrides it.
        if (shouldLoadUserList()) {
            UserListHelper.refreshUserLists(networkServiceLLazy.get());
        }

        setupSideMenu();

        // A single receiver listens for both the server-down and server-active local broadcasts;
        // it is created only when none is registered.
        if (serverDownReceiver == null) {
            serverDownReceiver = new ServerDownReceiver();
            IntentFilter intentFilter = new IntentFilter("tv.accedo.astro.SERVER_DOWN");
            intentFilter.addAction("tv.accedo.astro.SERVER_ACTIVE");
            LocalBroadcastManager.getInstance(this).registerReceiver(serverDownReceiver, intentFilter);
        }
        // The header is redrawn without a popup on every resume.
        updateHeader(false);
        startServerStatusCheck();

        CastManager.showOverlay(BaseNavigationActivity.this);
    }

    /**
     * Both views are taken from the header in updateHeader's logged-in branch;
     * refreshProfileHeader uses them only when that branch ran.
     */
    private CustomTextView usernameView;
    private SimpleDraweeView profileImage;

    /**
     * Snapshot of the login flag and token from the last updateHeader; refreshProfileHeader and
     * the subscription rows read them.
     */
    private boolean loggedIn;
    private AuthorizationToken authorizationToken;


    /**
     * Reloads the current profile's name and avatar into the header; when logged out it does
     * nothing, and a missing avatar leaves the old image in place.
     */
    protected void refreshProfileHeader() {
        if (loggedIn && authorizationToken != null) {
            Profile lastProfile = AuthRepository.getInstance().getCurrentProfile();
            if (lastProfile != null) {
                usernameView.setText(lastProfile.getName());
                String userImage = lastProfile.getAvatar();
                if (userImage != null) {
                    profileImage.setImageURI(Uri.parse(userImage));
                }
            }
        }
    }

    /**
     * The authorization refresh in progress, kept so that onPause can cancel it.
     */
    private rx.Subscription refreshSubscription;
    /**
     * Shows the progress view and refreshes authorization; on success the header is redrawn with
     * the popup allowed, an AuthException shows the auth error with a trace string, and every
     * error hides the progress view.
     */
    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            progressView.show();
            refreshSubscription = AuthRepository.getInstance().refreshAuthorization().subscribe(
                    authorizationToken -> {
                        updateHeader(true);
                        progressView.hide();
                    }, error -> {
                        if (error instanceof AuthException) {
                            String trace = "AuthException => " + (error != null ? error.getMessage() : "") + " => BaseNavigationActivity -> DefaultUserRepository.getInstance.refreshSubscription.onError";
                            AuthRepository.getInstance().showAuthError(BaseNavigationActivity.this, trace);
                        }
                        progressView.hide();
                    });


        }
    };

    /**
     * Closes the drawer and shows the no-subscription dialog with no program attached.
     */
    View.OnClickListener noSubscriptionClickListener = view -> {
        closeDrawer();
        NoSubscriptionFragment.newInstance((CommonProgram) null).show(getSupportFragmentManager(), "noSubscriptionFragment");
    };

    /**
     * Snapshots the login state, then shows either the visitor layout or the logged-in layout,
     * then the subscription rows: a refresh row when not subscribed, expired or on a free trial, a
     * plan row for other subscribers, and the coupon row for unsubscribed or trial users;
     * showPopup opens the no-subscription dialog for unsubscribed users.
     */
    protected void updateHeader(boolean showPopup) {

        AppStateRepository mUserRepository = AuthRepository.getInstance();
        authorizationToken = mUserRepository.getAuthorizationToken();
        boolean userLoggedIn = mUserRepository.isLoggedIn();
        loggedIn = userLoggedIn;

        //Header layout items
        View loggedInLayout = navHeaderView.findViewById(R.id.logged_in_user_layout);
        View visitingLayout = navHeaderView.findViewById(R.id.visiting_user_layout);
        View refreshLayout = navHeaderView.findViewById(R.id.refresh_layout);
        View couponLayout = navHeaderView.findViewById(R.id.coupon_layout);
        View subscribedLayout = navHeaderView.findViewById(R.id.subscribed_user_layout);
        CustomTextView planDetailView = (CustomTextView) navHeaderView.findViewById(R.id.subscribed_plan_detail);


        View profile_pic_outer_layer = loggedInLayout.findViewById(R.id.img_outer_layer);
        // Draws the pink ring around the profile picture, with a stroke width taken from a
        // dimension resource.
        ViewUtils.setStrokeColor(getResources().getColor(R.color.pink_primary_color), profile_pic_outer_layer, (int) profile_pic_outer_layer.getResources().getDimension(R.dimen.profile_pic_circle_width));
        // The plan row starts hidden; only the subscribed, non-trial branch shows it again.
        subscribedLayout.setVisibility(View.GONE);


        // A user counts as a visitor unless both the login flag is set and a token exists.
        if (!loggedIn || authorizationToken == null) {

            //Visiting user
            loggedInLayout.setVisibility(View.GONE);
            visitingLayout.setVisibility(View.VISIBLE);

            CustomTextView visitUserText = (CustomTextView) visitingLayout.findViewById(R.id.nav_header_text);
            visitUserText.setText(getTranslatedString(R.string.textCreateAccountOrLogin));

            // For a visitor, tapping the header closes the drawer and opens the account screen.
            navHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDrawer();
                    AccountActivity.start(BaseNavigationActivity.this);
                }
            });
        } else {
            profileImage = (SimpleDraweeView) loggedInLayout.findViewById(R.id.profile_image);

            visitingLayout.setVisibility(View.GONE);

            loggedInLayout.setVisibility(View.VISIBLE);

            //Logged In User
            usernameView = (CustomTextView) loggedInLayout.findViewById(R.id.username);

            Profile lastProfile = mUserRepository.getCurrentProfile();

            if (lastProfile != null) {
                // A missing avatar sets an empty URI, so the previous image does not stay in the
                // header.
                ViewUtils.setHandle(lastProfile.getName(), usernameView);
                String userImage = lastProfile.getAvatar();
                if (userImage != null) {
                    profileImage.setImageURI(Uri.parse(userImage));
                } else {
                    profileImage.setImageURI("");
                }
            }
            navHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GtmEvent.builder()
                            .from(globalMenuEvent)
                            .excludeGoogleAnalytics()
                            .eventAction("Main Menu")
                            .eventLabel("User Profile")
                            .send();
                    // Tapping the header opens the profile page unless it is already the current
                    // one.
                    String path = SideMenuElement.MenuPage.PROFILE.getPath();
                    closeDrawer();
                    if (!path.equals(currentAppPath)) {
                        NavigationRouter.openPageInNavigation(BaseNavigationActivity.this, path);
                    }
                }
            });
        }

        // Collapsing coupon layout by default
        hideCouponLayout();
        // Set to true only when a free_trial subscription is found in the region list below.
        boolean viaEmailSubscribed = false;
        if (loggedIn && authorizationToken != null) {

            refreshLayout.setVisibility(View.VISIBLE);

            CustomTextView subscriptionMsg = (CustomTextView) refreshLayout.findViewById(R.id.subscription_end);
            final boolean userSubscribed = authorizationToken.isTribeUserSubscribed();
            // statusSubscribed is true when the repository reports the subscription as expired.
            final boolean statusSubscribed = AuthRepository.getInstance().isSubscriptionExpired();
            // For users without an active subscription, the message fits one line and tapping the
            // row retries authorization.
            if (!userSubscribed || statusSubscribed) {
                subscriptionMsg.setMaxLines(1);
                subscriptionMsg.setText(getTranslatedString(R.string.txtNoSubsctiptionFound));
                refreshLayout.setOnClickListener(refreshClickListener);
                viaEmailSubscribed = false;
                // The popup appears only when the caller asks for it, as the manual refresh does.
                if (showPopup) {
                    closeDrawer();
                    NoSubscriptionFragment.newInstance((CommonProgram) null).show(getSupportFragmentManager(), "noSubscriptionFragment");
                }
            } else {
                //Checks if user viaEmailSubscribed
                final Subscription[] subscriptionList = authorizationToken.getSubscriptionByRegion();
                // Subscribers can see a two-line message, such as the trial end notice.
                subscriptionMsg.setMaxLines(2);
                viaEmailSubscribed = false;
                if (subscriptionList != null) {
                    // The first free_trial entry wins and the loop stops there; other subscription
                    // types are skipped.
                    for (int i = 0; i < subscriptionList.length; i++) {
                        Subscription subscription = subscriptionList[i];
                        String subType = subscription.getType();
                        if ("free_trial".equals(subType)) {
                            viaEmailSubscribed = true;
                            // Parses the trial end time with a millisecond and numeric-zone
                            // pattern; on a parse failure the message keeps its earlier text.
                            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

                            Date startDate = null;
                            try {
                                startDate = input.parse(subscription.getEndDatetime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (startDate != null) {
                                SimpleDateFormat output = new SimpleDateFormat("dd MMM yyyy");
                                String formattedDate = output.format(startDate);
                                // Puts the day, short month and year into the {date} placeholder
                                // of the translated message.
                                subscriptionMsg.setText(getTranslatedString(R.string.complementary_access_ended_msg).replace("{date}", formattedDate));
                            }
                            break;
                        }
                    }
                }
                // For paid subscribers the refresh row is hidden and loses its listener, and the
                // plan row shows the matching subscription described with the translated cycle end
                // date template, in gray.
                if (!viaEmailSubscribed) {

                    refreshLayout.setVisibility(View.GONE);
                    refreshLayout.setOnClickListener(null);

                    //Setting subscription
                    subscribedLayout.setVisibility(View.VISIBLE);

                    AuthRepository.getInstance().getMatchingSubscription();
                    planDetailView.setText(StringUtils.describeSubscription(AuthRepository.getInstance().getMatchingSubscription(), translate(getResources().getString(R.string.txtSubscriptionPlanCycleEndDate))));
                    planDetailView.setTextColor(Color.GRAY);

                } else {
                    // For trial users, tapping the refresh row opens the no-subscription dialog.
                    refreshLayout.setOnClickListener(noSubscriptionClickListener);
                }
            }
            if (loggedIn) {
                // The coupon row is offered to unsubscribed users and to free-trial users.
                if (!userSubscribed) {
                    setupCouponLayout();

                } else {
                    if (viaEmailSubscribed) {
                        setupCouponLayout();
                    }
                }
            }
        } else {
            // Logged-out users see no refresh row.
            refreshLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the coupon row only when the allowCoupon metadata string parses as true, ignoring
     * case; a missing value, a non-string value or any exception keeps it hidden.
     */
    private void setupCouponLayout() {
        View couponLayout = navHeaderView.findViewById(R.id.coupon_layout);
        if(couponLayout == null) return;
        boolean isCouponAllowed = false;
        try {
            if (AppConfig.getInstance().getMetadata().get("allowCoupon") != null) {
                isCouponAllowed = Boolean.parseBoolean((String) AppConfig.getInstance().getMetadata().get("allowCoupon"));
            }
        } catch (Exception e) {

        }

        if (!isCouponAllowed) {
            couponLayout.setVisibility(View.GONE);
        } else {
            couponLayout.setVisibility(View.VISIBLE);
            // A coupon tap sends its event, opens the coupon dialog and closes the drawer.
            couponLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GtmEvent.builder()
                            .userAction()
                            .excludeGoogleAnalytics()
                            .eventCategory("Global Menu")
                            .eventAction("Main Menu")
                            .eventLabel("Enter Coupon Code")
                            .send();

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    if (fragmentManager != null) {
                        CouponFragment.newInstance(false, null).show(fragmentManager, null);
                    }
                    closeDrawer();
                }
            });
        }
    }

    /**
     * Hides the coupon row and removes its listener, so that updateHeader starts from a clean row
     * each time.
     */
    private void hideCouponLayout(){
        View couponLayout = navHeaderView.findViewById(R.id.coupon_layout);
        if(couponLayout != null){
            couponLayout.setVisibility(View.GONE);
            couponLayout.setOnClickListener(null);
        }
    }


    public void showHomeLogo() {
        // Loads the raw home_logo image into the toolbar logo and makes it visible.
        ViewUtils.loadRawImage(mPageLogo, "home_logo");
        mPageLogo.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (resultCode == -10) {
                showConcurrencyPopup();
            }
        } else if (requestCode == 1001) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Translates the texts first, then shows the message dialog 1.5 seconds later on the UI
     * thread; the button's listener does nothing itself.
     */
    private void showConcurrencyPopup() {
        final String title = translate(this.getResources().getString(R.string.txtConcurrencyPopupTitle));
        final String description = translate(this.getResources().getString(R.string.txtConcurrencyPopupDescription));
        final String re_login_btn_txt = translate(this.getResources().getString(R.string.txtOk));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showMessageDialogForContext(BaseNavigationActivity.this, title, description, re_login_btn_txt, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    }
                });
            }
        }, 1500);
    }

    /**
     * Prompts the user to select the Cast device and indicates chromecast.
     */
    private void showCastIntroOverlay() {
        // Only HomeActivity shows the intro overlay.
        if (!(this instanceof HomeActivity)) {
            return;
        }
        if (CastManager.isPlayServicesAvailable(BaseNavigationActivity.this)) {
            // Any earlier overlay is removed before a new one is built.
            if (introOverlay != null) {
                introOverlay.remove();
            }
            // The overlay is anchored to the Cast button, so it is built only while the button is
            // visible.
            if (mediaRouteButton != null && mediaRouteButton.getVisibility() == View.VISIBLE) {
                final String title = getTranslatedString(R.string.txtChromeCastIntroTitle);
                // Building is posted to run after the current pass; setSingleTime limits the
                // overlay to one showing, and the dismiss listener clears the field.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        introOverlay = new IntroductoryOverlay.Builder(BaseNavigationActivity.this, mediaRouteButton)
                                .setTitleText(title)
                                .setOverlayColor(R.color.pink_primary_color)
                                .setSingleTime()
                                .setOnOverlayDismissedListener(
                                        new IntroductoryOverlay.OnOverlayDismissedListener() {
                                            @Override
                                            public void onOverlayDismissed() {
                                                introOverlay = null;
                                            }
                                        })
                                .build();
                        introOverlay.show();
                    }
                });

            }
        }
    }

    /**
     * Chooses the Cast or non-Cast stub by Play services; an inflated ViewStub is replaced in the
     * hierarchy, so later calls find null and only ask the app bar to lay out again.
     */
    public void inflateChromecastStub() {
        ViewStub stub = (ViewStub) findViewById(R.id.content_home_chromecast);
        if (!CastManager.isPlayServicesAvailable(BaseNavigationActivity.this)) {
            stub = (ViewStub) findViewById(R.id.content_home_no_chromecast);
        }
        if (stub != null) {
            stub.inflate();
        }
        if (findViewById(R.id.home_app_bar_layout) != null) {
            findViewById(R.id.home_app_bar_layout).requestLayout();
        }
    }

    public void initChromecast() {
        // Hides CastManager's blocker screen for this activity.
        CastManager.hideBlockerScreen(BaseNavigationActivity.this);
    }

    /**
     * Returns the CleverTap instance, or null after printing the stack trace when its metadata or
     * permissions are missing.
     */
    public static com.clevertap.android.sdk.CleverTapAPI getCleverTapInstance() {
        try {
            return com.clevertap.android.sdk.CleverTapAPI.getInstance(BaseApplication.getInstance().getApplicationContext());
        } catch (CleverTapMetaDataNotFoundException e) {
            e.printStackTrace();
        } catch (CleverTapPermissionsNotSatisfied cleverTapPermissionsNotSatisfied) {
            cleverTapPermissionsNotSatisfied.printStackTrace();
        }
        return null;
    }

    @Override
    protected boolean shouldLoadUserList() {
        return true;
    }

    /**
     * Opens the expanded Cast controls; a call from the player puts isChromecastForPlayer set to
     * false, and the call then informs castManager, inflates the stub again and hides the blocker.
     */
    public void openExpandedControls(boolean isFromPlayer) {
        Intent intent = new Intent(BaseNavigationActivity.this, ExpandedControlsActivity.class);
        if (isFromPlayer) {
            intent.putExtra("isChromecastForPlayer", false);
        }
        startActivity(intent);
        if (castManager != null) {
            castManager.onExpandedControlsOpened();
        }
        inflateChromecastStub();
        initChromecast();
    }

    /**
     * Keeps a count of discovered routes and shows the button when the count goes from zero to
     * one, hiding it when it drops back to zero; for example, two routes added then one removed
     * leaves it visible.
     */
    private class MediaRouteCallback extends MediaRouter.Callback {

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(tag, "onRouteRemoved");
            routeCount--;
            if (routeCount == 0) {
                mediaRouteButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(tag, "onRouteAdded");
            routeCount++;
            if (routeCount == 1) {
                mediaRouteButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(tag, "onRouteSelected");
            // The selected route's device is stored in the static field, and unselecting a route
            // clears it.
            connectedCastDevice = CastDevice.getFromBundle(route.getExtras());
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(tag, "onRouteUnselected: info=" + route);
            connectedCastDevice = null;
        }
    }

    public static DeepLinkHandler viewUtils;
    /**
     * Route count, changed only by the route callback.
     */
    private int routeCount = 0;

    /**
     * Mini controller view shared by every instance; setupMiniController inflates it, and a
     * measured height of zero makes the media listener hide the Cast overlay.
     */
    public static View miniControllerView;
    /**
     * Last positive measured height of the mini controller fragment; a zero measurement leaves it
     * unchanged.
     */
    public static int miniControllerHeight;
    public static CastDevice connectedCastDevice;
    /**
     * Created in initialize, added in onResume and removed in onPause.
     */
    protected CastStateListener castStateListener;

    /**
     * Tracks a Video Resume event while playing, hides the overlay when the mini controller is
     * unmeasured or the queue is empty and shows it otherwise; every exception in these callbacks
     * is ignored.
     */
    private RemoteMediaClient.Listener remoteMediaListener = new RemoteMediaClient.Listener() {
        @Override
        public void onStatusUpdated() {
            try {
                if (castSession.getRemoteMediaClient().isPlaying()) {
                    CastManager.trackCastEvent(BaseNavigationActivity.this, "Video Resume", null);
                }
                if (miniControllerView != null && miniControllerView.getMeasuredHeight() == 0) {
                    CastManager.hideOverlay(BaseNavigationActivity.this);
                }
                if (castSession.getRemoteMediaClient().getMediaStatus().getQueueItemCount() == 0) {
                    CastManager.hideOverlay(BaseNavigationActivity.this);
                } else {
                    CastManager.showOverlay(BaseNavigationActivity.this);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onMetadataUpdated() {
            try {
                if (miniControllerView != null && miniControllerView.getMeasuredHeight() == 0) {
                    CastManager.hideOverlay(BaseNavigationActivity.this);
                }
                if (castSession.getRemoteMediaClient().getMediaStatus().getQueueItemCount() == 0) {
                    CastManager.hideOverlay(BaseNavigationActivity.this);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onQueueStatusUpdated() {
            try {
                if (miniControllerView != null && miniControllerView.getMeasuredHeight() == 0) {
                    CastManager.hideOverlay(BaseNavigationActivity.this);
                }

                if (castSession.getRemoteMediaClient().getMediaStatus().getQueueItemCount() == 0) {
                    CastManager.hideOverlay(BaseNavigationActivity.this);
                    // An empty queue also calls CastManager's onPause after the overlay is hidden.
                    CastManager.getInstance().onPause();
                }

            } catch (Exception e) {

            }

        }

        @Override
        public void onPreloadStatusUpdated() {
            try {
                if (miniControllerView != null && miniControllerView.getMeasuredHeight() == 0) {
                    CastManager.hideOverlay(BaseNavigationActivity.this);
                }
                if (castSession.getRemoteMediaClient().getMediaStatus().getQueueItemCount() == 0) {
                    CastManager.hideOverlay(BaseNavigationActivity.this);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onSendingRemoteMediaRequest() {
        }

        @Override
        public void onAdBreakStatusUpdated() {

        }
    };

    /**
     * Removes an existing mini controller fragment after recording its height, runs pending
     * transactions so the removal is done, inflates a fresh mini controller view into the static
     * field and records the height again; every exception is ignored.
     */
    public void setupMiniController() {
        try {
            LayoutInflater mInflater = LayoutInflater.from(BaseNavigationActivity.this);
            try {
                MiniControllerFragment mMiniController = (MiniControllerFragment) getSupportFragmentManager().findFragmentById(R.id.chromecastMiniController);
                if (mMiniController != null) {
                    updateMiniControllerHeight();
                    getSupportFragmentManager().beginTransaction().remove(mMiniController).commitAllowingStateLoss();
                    getSupportFragmentManager().executePendingTransactions();
                }

            } catch (Exception e) {

            }
            // When the chromecast view is attached, it is first removed from its parent before the
            // static view is replaced.
            if (findViewById(R.id.chromecastView) != null && findViewById(R.id.chromecastView).isAttachedToWindow()) {
                View chromecastView = miniControllerView.findViewById(R.id.chromecastView);
                ((ViewGroup) chromecastView.getParent()).removeView(chromecastView);
                miniControllerView = mInflater.inflate(R.layout.fragment_dialog_mini_controller, null, true);
            } else {
                miniControllerView = mInflater.inflate(R.layout.fragment_dialog_mini_controller, null, true);
            }
            updateMiniControllerHeight();
        } catch (Exception e) {

        }
    }

    /**
     * Stores the mini controller's height only when it is above zero, so a view not yet laid out
     * does not replace the last known value.
     */
    private void updateMiniControllerHeight() {
        try {
            if (!CastManager.isPlayServicesAvailable(BaseNavigationActivity.this)) {
                return;
            }
            FragmentManager fragmentManager = BaseNavigationActivity.this.getSupportFragmentManager();
            MiniControllerFragment miniController = (MiniControllerFragment) fragmentManager.findFragmentById(R.id.chromecastMiniController);
            if (miniController != null && miniController.getView() != null && miniController.getView().getMeasuredHeight() > 0) {
                miniControllerHeight = miniController.getView().getMeasuredHeight();
            }
        } catch (Exception e) {

        }
    }


    /**
     * Session
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {

        /**
         * Each session callback hands off to a handle method; the starting, ending and resuming
         * handlers are empty.
         */
        @Override
        public void onSessionEnded(CastSession session, int error) {
            handleSessionEnd(session, error);
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            handleSessionResumed(session, wasSuspended);
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            handleSessionStarted(session, sessionId);
        }

        @Override
        public void onSessionStarting(CastSession session) {
            handleSessionStarting(session);
        }

        @Override
        public void onSessionEnding(CastSession session) {
            handleSessionEnding(session);
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
            handleSessionResuming(session, sessionId);
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            handleStartFailed(session, error);
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            handleResumeFailed(session, error);
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            handleSuspended(session, reason);
        }

        /**
         * Clears castSession only when the ended session is the tracked one, resets the manager
         * state, hides the overlay, logs the status code as a non-fatal exception and sends the
         * Chromecast off event.
         */
        public void handleSessionEnd(CastSession session, int error) {

            if (session == castSession) {
                castSession = null;
            }

            if (castManager != null) {
                castManager.resetState();
            }
            resetCastState();

            // getStatusCodeString gives the status code's name for the Crashlytics report.
            Crashlytics.logException(new ClassCastException(CommonStatusCodes.getStatusCodeString(error)));
            GtmEvent.builder().userAction().excludeGoogleAnalytics().eventCategory("Global Menu").eventAction("Chromecast Button").eventLabel("Chromecast | Off").send();

        }

        public void handleSessionResumed(CastSession session, boolean wasSuspended) {
            castSession = session;
            updateCastUi(session);
        }

        /**
         * Stores the session, sets the mono route indicator, adjusts the window and sends the
         * device id before updating the UI and sending the Chromecast on event.
         */
        public void handleSessionStarted(CastSession session, String sessionId) {
            castSession = session;
            mediaRouteButton.setRemoteIndicatorDrawable(BaseNavigationActivity.this.getResources().getDrawable(R.drawable.mr_ic_media_route_mono_dark));
            CastManager.adjustWindowLayout(BaseNavigationActivity.this, 3);
            CastManager.sendDeviceId(BaseNavigationActivity.this);
            updateCastUi(session);
            GtmEvent.builder().userAction().excludeGoogleAnalytics().eventCategory("Global Menu").eventAction("Chromecast Button").eventLabel("Chromecast | On").send();

        }

        /**
         * A failed start or resume hides the overlay, resumes CastManager and logs the error code.
         */
        public void handleStartFailed(CastSession session, int error) {
            resetCastState();
            Crashlytics.logException(new ClassCastException(CommonStatusCodes.getStatusCodeString(error)));
        }

        public void handleResumeFailed(CastSession session, int error) {
            resetCastState();
            Crashlytics.logException(new ClassCastException(CommonStatusCodes.getStatusCodeString(error)));
        }

        /**
         * Logs the suspension reason and pauses remote playback; any failure while pausing is
         * ignored.
         */
        public void handleSuspended(CastSession session, int reason) {
            Crashlytics.logException(new ClassCastException(CommonStatusCodes.getStatusCodeString(reason)));
            try {
                RemoteMediaClient client = CastManager.getCastSession(BaseNavigationActivity.this).getRemoteMediaClient();
                client.pause();
            } catch (Exception e) {
            }
        }

        /**
         * Inflates the stub again, shows the Cast overlay and then calls CastManager.release.
         */
        private void updateCastUi(CastSession session) {
            inflateChromecastStub();
            CastManager.showOverlay(BaseNavigationActivity.this);
            CastManager.release();
        }

        private void resetCastState() {
            CastManager.hideOverlay(BaseNavigationActivity.this);
            CastManager.getInstance().onResume();
        }

        public void handleSessionStarting(CastSession session) {
        }

        public void handleSessionEnding(CastSession session) {
        }

        public void handleSessionResuming(CastSession session, String sessionId) {
        }

    }

    /**
     * Intro overlay on screen, or null once it is dismissed or before one is built.
     */
    private IntroductoryOverlay introOverlay;

    /**
     * Closes the drawer only when it is open.
     */
    public void closeDrawer() {
        if (mDrawer.isDrawerOpen(8388611)) {
            mDrawer.closeDrawer(8388611);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
    }
}
