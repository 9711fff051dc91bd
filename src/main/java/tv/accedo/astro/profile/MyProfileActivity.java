/*
 * Shows the signed-in user's own profile screen: a header, an edit button, a grid of playlists and
 * the navigation drawer. onCreate finishes right away when there is no current profile. Otherwise
 * it wires the header (which also serves as dataLoader), the grid with its span rules and
 * scroll-to-expand behaviour, and the drawer, then starts loading. updateMiniControllerHeight
 * fetches the watchlist, makes it the first entry of a new playListItems list and then calls
 * loadPlayList. It runs again on every activity result. Facebook results reach the header through
 * one shared CallbackManager.
 */
package tv.accedo.astro.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.facebook.CallbackManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.util.ArrayList;

import rx.functions.Action1;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.common.adapter.PlayListAdapter;
import tv.accedo.astro.common.decoration.SpacingItemDecoration;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.ErrorHandler;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.header.ProfileHeaderView;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.PlaylistRepositoryImpl;

public class MyProfileActivity extends ProfileActivity {

    /**
     * Created in onCreate and handed to the header view. onActivityResult forwards results here,
     * so Facebook flows started from the header receive their outcome.
     */
    private CallbackManager callbackManager;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and closes any activities
     * above it. Request code 0 lets the caller's onActivityResult see this screen's return.
     */
    public static void start(Activity context, Profile profile) {
        Intent starter = new Intent(context, MyProfileActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(starter, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from any activity reloads the watchlist and playlists before the result is
        // passed to the Facebook callback manager.
        updateMiniControllerHeight();
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupCollapsingToolbar();
        profile = AuthRepository.getInstance().getCurrentProfile();
        // With no signed-in profile the activity ends here, before callbackManager, the adapter or
        // the drawer are set up.
        if (profile == null) {
            finish();
            return;
        }
        callbackManager = CallbackManager.Factory.create();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        headerView = (ProfileHeaderView) findViewById(R.id.header);
        if (headerView != null) {
            headerView.setActivity(this);
            headerView.setCallbackManager(callbackManager);
        }
        // The header view is also the data loader. onProfileRefreshed, refresh and setFollowState
        // all push the profile through it.
        dataLoader = headerView;

        Button editBtn = (Button) findViewById(R.id.edit_btn);
        editBtn.setVisibility(View.VISIBLE);
        editBtn.setOnClickListener(editClickListener);

        RecyclerView profileListView = (RecyclerView) findViewById(R.id.profile_listview);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, appContext.getResources().getInteger(R.integer.profile_playlist_columns),RecyclerView.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // adsDisabled is true when playListItems holds exactly one entry. An item spans
                // the full row when paging is on and its position is at or past pageSize, or when
                // it sits at position 2 with adsDisabled, or when it is the last adapter item.
                // Every other item takes one column. Example with pageSize 20: item 20 onward
                // spans every column.
                boolean adsDisabled = playListItems.size() == 1;

                if(hasMore && position >= pageSize) {
                    return appContext.getResources().getInteger(R.integer.profile_playlist_columns);
                } else if(adsDisabled && position == 2) {
                    return appContext.getResources().getInteger(R.integer.profile_playlist_columns);
                } else if(position == adapter.getItemCount()-1) {
                    return appContext.getResources().getInteger(R.integer.profile_playlist_columns);
                } else {
                    return 1;
                }
            }
        });
        adapter = new PlayListAdapter(this, playListItems,true,true,true, profile, null);
        profileListView.setLayoutManager(gridLayoutManager);
        profileListView.setAdapter(adapter);
        profileListView.addItemDecoration(
                SpacingItemDecoration.create(
                        gridLayoutManager,
                        (int)appContext.getResources().getDimension(R.dimen.catalog_error_fragment_tile_space),
                        appContext.getResources().getDimensionPixelOffset(R.dimen.catalog_error_fragment_tile_space), true)
        );
        profileListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // scrollingDown reflects only the latest scroll step. totalDy adds up every step since
            // the listener was attached.
            boolean scrollingDown;
            int totalDy;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Runs when scrolling stops after an upward move. Example with a toolbar 100 tall:
                // translationY -70 (past -60) and totalDy 250 do nothing. Otherwise, if the first
                // item is fully visible, the list scrolls to the top and the app bar expands.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !scrollingDown) {
                    if ((toolbar.getTranslationY() < (toolbar.getHeight() * -0.6))
                            && totalDy > toolbar.getHeight()) {
                        return;
                    }
                    if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        recyclerView.smoothScrollToPosition(0);
                        expandAppBar();
                    }
                }
            }


            @Override
            public final void onScrolled(RecyclerView v, int dx, int dy) {
                totalDy += dy;
                scrollingDown = dy > 0;
            }
        });

        actionBar = getSupportActionBar();
        // Hides the title and shows the home button as an up control.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Same toolbar view as the toolbar field. getToolbar returns it for the drawer toggle.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mListView = (ExpandableListView) findViewById(R.id.nav_view);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                ViewUtils.adjustHeaderLayout(navHeaderView);
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        mDrawer.setDrawerListener(toggle);
        // Makes the toggle's icon match the drawer's current open or closed state.
        toggle.syncState();


        navHeaderView = getLayoutInflater().inflate(R.layout.nav_header_home, null);
        mListView.addHeaderView(navHeaderView);
        bannerImage = (SimpleDraweeView) navHeaderView.findViewById(R.id.banner_img);
        ViewUtils.loadImage(bannerImage, "menu_header_image");
        // Focus point (1, 0) keeps the image's top-right corner visible when the banner is
        // cropped.
        bannerImage.getHierarchy().setActualImageFocusPoint(new PointF(1.0f, 0.0f));

        updateHeader(false);

        mListView.setOnChildClickListener(this);
        mListView.setOnGroupClickListener(this);

        updateMiniControllerHeight();
    }

    private void updateMiniControllerHeight() {
        // Marked as loading before the request starts. The error branch below clears it.
        loading = true;

        DialogHelper.setActivity(this);
        PlaylistRepositoryImpl.getInstance().getWatchlist(profile.getId())
                .subscribe(new Action1<PlayListItem>() {
                    @Override
                    public void call(PlayListItem item) {
                        // The watchlist item is flagged empty and becomes the only entry of a new
                        // list, replacing earlier items, before the playlist page load starts.
                        item.setEmpty(true);
                        playListItems = new ArrayList<>();
                        playListItems.add(item);
                        loadPlayList("api/v3/profiles/{id}/playlists?page={page}&per_page={items_per_page}&include=creator,deleted,following");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // On error: clear the loading flag, hide the full-screen loader and show
                        // the error.
                        loading = false;
                        DialogHelper.hideFullScreenLoadingForActivity(MyProfileActivity.this);
                        ErrorHandler.showError(e, MyProfileActivity.this);
                    }
                });
    }

    @Override
    protected void onProfileRefreshed() {
        dataLoader.onProfileOpened(profile, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GtmEvent.builder().openScreen("User Profile").screenName("").send();

        setupSideMenu();
    }

    @Override
    protected Toolbar getToolbar() {
        return  mToolbar;
    }

    /**
     * Does nothing when no profile is set. Otherwise it pushes the profile to the header and
     * refreshes the profile header.
     */
    public void refresh() {
        if (profile != null) {
            dataLoader.onProfileOpened(profile, this);
            refreshProfileHeader();
        }
    }

    @Override
    protected void setFollowState(boolean followedState) {
        // Example: followee count "12" with followedState true becomes "13"; with false it becomes
        // "11". A non-numeric count makes parseInt throw NumberFormatException.
        int followeeCount = followedState? 1 : -1;
        followeeCount = Integer.parseInt(profile.getFolloweeCount()) + followeeCount;
        profile.setFolloweeCount(String.valueOf(followeeCount));
        dataLoader.onProfileOpened(profile, this);
    }

    @Override
    protected void bindCollapsingToolbar(CollapsingToolbarLayout collapsingToolbar) {
        ContentTierEntry matchingContentTier;
        ColorDrawable colorDrawable;
        // Uses the tier color only for subscribed users who are not on a free trial. A missing
        // tier, a null color or a color string containing "null" falls back to pink.
        // Color.parseColor throws on any other unparsable string.
        if(!AuthRepository.getInstance().isNotSubscribed() && !AuthRepository.getInstance().hasFreeTrial()){
            matchingContentTier = AuthRepository.getInstance().getMatchingContentTier();
            if(matchingContentTier == null ||  matchingContentTier.getColor() == null  || matchingContentTier.getColor().contains("null")  ){
                colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.pink_primary_color));
            } else {
                colorDrawable = new ColorDrawable(Color.parseColor(matchingContentTier.getColor()));
            }
        } else {
            colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.pink_primary_color));
        }
        collapsingToolbar.setContentScrim(colorDrawable);

    }

    @Override
    public void onRetry() {
        EditProfileFragment editProfileFragment = EditProfileFragment.newInstance(profile);
        editProfileFragment.show(getSupportFragmentManager(), null);
    }

    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GtmEvent.builder()
                    .userAction()
                    .eventCategory("User Profile")
                    .screenName("User Profile")
                    .eventAction("Edit")
                    .eventLabel("Edit Profile")
                    .send();
            onRetry();
        }
    };

}
