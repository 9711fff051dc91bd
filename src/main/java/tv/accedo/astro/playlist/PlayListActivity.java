package tv.accedo.astro.playlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import tv.accedo.astro.common.adapter.PlayListAdapter;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.playlist.PaginationResponse;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.profile.BaseProfileActivity;
import tv.accedo.astro.repository.PlaylistRepositoryImpl;
import tv.accedo.astro.service.config.AppConfig;

/**
 * Every playlist of a profile in a grid ("My playlists" from the menu, "see all" from a profile).
 * Given a program, the page is the playlist picker of "Add to playlist": a tap adds the program to
 * the tapped playlist and PlayListAdapter ends the page with the result (extras "item" and
 * "program") for request code 1001. Pages are loaded as the list is scrolled to its end.
 */
public class PlayListActivity extends BaseProfileActivity {

    private static final String PLAYLISTS_URL = "api/v3/profiles/{id}/playlists?page={page}&per_page={items_per_page}&include=creator,following";

    private final List<PlayListItem> playListItems = new ArrayList<>();
    private PlayListAdapter adapter;
    private Subscription pageSubscription;
    private int pageSize;
    private int loadedPage;
    private boolean hasMore;
    private boolean loading;

    /**
     * @param program the program to add to the chosen playlist, or null to only list them
     */
    public static void start(Activity activity, boolean showAll, boolean showFollow, boolean isMine, Profile profile, BaseProgram program) {
        Intent intent = new Intent(activity, PlayListActivity.class);
        intent.putExtra("showall", showAll);
        intent.putExtra("showfollow", showFollow);
        intent.putExtra("isMine", isMine);
        intent.putExtra("profile", profile);
        intent.putExtra("program", program);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        profile = (Profile) intent.getSerializableExtra("profile");
        boolean isMine = intent.getBooleanExtra("isMine", false);
        BaseProgram program = (BaseProgram) intent.getSerializableExtra("program");

        if (!intent.getBooleanExtra("show_hamburger", false)) {
            setBackNavigation();
        }

        // Without a profile there is no list to load: the error dialog closes the page.
        if (profile == null) {
            showErrorDialogAndFinish();
            return;
        }
        setToolbarTitle(isMine ? getTranslatedString(R.string.txtMyPlaylists) : profile.getName());

        pageSize = AppConfig.getInstance().getPageSize(getResources().getString(R.string.play_list_profile_page));

        RecyclerView recyclerView = new RecyclerView(this);
        final GridLayoutManager layoutManager = new GridLayoutManager(this,
                getResources().getInteger(R.integer.profile_playlist_columns), GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PlayListAdapter(this, playListItems, false, false, isMine, profile, program);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (hasMore && !loading && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadPage(loadedPage + 1);
                }
            }
        });
        ((ViewGroup) findViewById(R.id.main_fragment_container)).addView(recyclerView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadPage(1);
    }

    /**
     * A returning playlist page may have renamed, emptied or deleted a playlist, so the list is
     * loaded again from the first page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adapter != null) {
            playListItems.clear();
            loadPage(1);
        }
    }

    @Override
    protected void onDestroy() {
        if (pageSubscription != null) {
            pageSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void loadPage(final int page) {
        if (pageSubscription != null) {
            pageSubscription.unsubscribe();
        }
        loading = true;
        pageSubscription = PlaylistRepositoryImpl.getInstance()
                .getPlaylistContentsFromUrl(profile.getId(), page, pageSize, PLAYLISTS_URL)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PaginationResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        handleError(e);
                    }

                    @Override
                    public void onNext(PaginationResponse response) {
                        loading = false;
                        loadedPage = page;
                        if (page == 1) {
                            playListItems.clear();
                        }
                        if (response.getList() != null) {
                            playListItems.addAll(response.getList());
                        }
                        Integer total = response.getTotal();
                        hasMore = total != null && total > playListItems.size();
                        adapter.setItems(playListItems, false);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    // The profile page callbacks below are not used by this page's adapter.

    @Override
    public void onPageLoaded(int page, PublishSubject nextPage, boolean reset) {
    }

    @Override
    public void onPageChanged(int page) {
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onRetry() {
    }
}
