/*
 * Shows another user's profile with a collapsing header and a paged grid of that user's playlists.
 * start hands the profile over through the static profileToShow field rather than the Intent, and
 * onCreate copies it into profile, so start must run before the activity is created. The playlist
 * list is rebuilt and reloaded in onCreate and again whenever a result returns to this activity.
 * Following or unfollowing changes the signed-in profile's followee count by one.
 */
package tv.accedo.astro.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.tribe.mytribe.R;

import java.util.ArrayList;

import tv.accedo.astro.common.adapter.PlayListAdapter;
import tv.accedo.astro.common.decoration.SpacingItemDecoration;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.view.header.ProfileHeaderView;
import tv.accedo.astro.repository.AuthRepository;

public class UserProfileActivity extends ProfileActivity {
    /**
     * Static handoff from start to onCreate; it stays set after the screen closes and is
     * overwritten by the next start.
     */
    static Profile profileToShow;

    public static void start(Activity activity, Profile profileToShow) {

        // A null profile starts nothing and leaves the previous handoff in place.
        if(profileToShow==null) return ;
        Intent intent = new Intent(activity, UserProfileActivity.class);
        UserProfileActivity.profileToShow = profileToShow;
        activity.startActivityForResult(intent, 0);
    }

    @Override public void onRetry() {

    }

    @Override
    protected void setFollowState(boolean isFollowed) {
        Profile currentProfile = AuthRepository.getInstance().getCurrentProfile();
        // The count is stored as a string, so it is parsed, shifted and stored back; for example,
        // "5" becomes "6" on follow and "4" on unfollow, and a non-numeric count throws
        // NumberFormatException.
        currentProfile.setFolloweeCount(
              String.valueOf(Integer.parseInt(currentProfile.getFolloweeCount()) + (isFollowed ? 1 : -1)));
    }

    @Override
    protected void bindCollapsingToolbar(CollapsingToolbarLayout mCollapsingToolbarLayout) {
        mCollapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this, R.color.black));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result, whatever its request or result code, clears the list and reloads
        // from the playlists endpoint.
        playListItems = new ArrayList<>();
        loadPlayList("api/v3/profiles/{id}/playlists?page={page}&per_page={items_per_page}&include=creator,following");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // profile is read before the layout is set, so the null check below catches a missing
        // handoff.
        profile = profileToShow;
        setContentView(R.layout.app_bar_profile);
        setBackNavigation();
        setupCollapsingToolbar();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        headerView = (ProfileHeaderView) findViewById(R.id.header);
        // The header view doubles as the dataLoader that onProfileRefreshed calls.
        dataLoader = headerView;
        //creating RecyclerView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.profile_listview);
        GridLayoutManager layoutManager = new GridLayoutManager(this,
              appContext.getResources().getInteger(R.integer.profile_playlist_columns), GridLayoutManager.VERTICAL, false);

        // With no profile, show the error dialog and stop here. The adapter, listeners and load
        // are never set up, so closing the dialog ends the screen.
        if(profile==null) {
            showErrorDialogAndFinish();
            return;
        }
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int i) {
                // The footer spans the full row: with more pages any position at or past pageSize
                // takes every column, and with none only the last item does; for example, with 2
                // columns and pageSize 10, position 10 spans 2.
                if(hasMore && i >= pageSize)
                    return appContext.getResources().getInteger(R.integer.profile_playlist_columns);
                else if(!hasMore && i == adapter.getItemCount() -1)
                    return appContext.getResources().getInteger(R.integer.profile_playlist_columns);
                return 1;
            }
        });

        adapter = new PlayListAdapter(this, playListItems, true, true, false, profile, null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(SpacingItemDecoration.create(
              layoutManager,
              (int) appContext.getResources().getDimension(R.dimen.catalog_error_fragment_tile_space),
              appContext.getResources().getDimensionPixelOffset(R.dimen.catalog_error_fragment_tile_space), true));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int scrolledDistance;
            boolean isScrollingDown;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops with more than two items, the list snaps to the top and the
                // app bar expands, unless the last move was downward, the toolbar counts as
                // hidden, or the first item is not fully visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getAdapter().getItemCount() > 2) {
                    boolean toBeHided =
                            toolbar.getTranslationY() < toolbar.getHeight() * -0.6 && scrolledDistance > toolbar.getHeight();
                    if (!isScrollingDown && !toBeHided && layoutManager.findFirstCompletelyVisibleItemPosition() == 0){
                        recyclerView.smoothScrollToPosition(0);
                        expandAppBar();
                    }

                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A running pixel total that is never reset; the sign of the latest dy alone sets
                // the direction.
                scrolledDistance += dy;
                isScrollingDown = dy > 0;
            }
        });
        View backButton = findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });

        playListItems = new ArrayList<>();
        loadPlayList("api/v3/profiles/{id}/playlists?page={page}&per_page={items_per_page}&include=creator,following");
    }

    @Override
    protected void onProfileRefreshed() {
        dataLoader.onProfileEdited(this.profile,this, false);
    }
}
