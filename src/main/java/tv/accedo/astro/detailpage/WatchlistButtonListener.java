/*
 * Toggles a program's watch-list membership from a header button. On each click the handler checks
 * login, reads the ShareData from the provider at that moment, and builds a remove or add
 * Observable from WatchListRepository. The header is set to loading before subscribing and cleared
 * in both callbacks. Only success flips the ShareData's enabled flag and updates the header's
 * added state.
 */
package tv.accedo.astro.detailpage;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

import rx.Observable;
import rx.functions.Action1;

import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.view.header.AbstractHeaderView;
import tv.accedo.astro.detailpage.program.ShareData;
import tv.accedo.astro.onboarding.AccountActivity;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.WatchListRepository;

public class WatchlistButtonListener implements AbstractHeaderView.WatchAddRemoveBtnListener {

    private AbstractHeaderView headerView;
    private ProgramProvider programProvider;
    private Context context;

    /**
     * Queried on every click rather than once, so the listener always acts on whatever ShareData
     * the provider returns at that time.
     */
    public interface ProgramProvider{
        ShareData getProgram();
    }

    public WatchlistButtonListener(AbstractHeaderView headerView, ProgramProvider programProvider, Context context){
        this.headerView = headerView;
        this.programProvider = programProvider;
        this.context = context;
    }

    /**
     * Adds the provider's program to the watch list, or removes it when the provider's data says
     * it is in; the data and the header follow the result. A logged-out user goes to the account
     * page first, as the playlist options do.
     */
    @Override
    public void onWatchAddRemoveBtnClicked() {
        if (!AuthRepository.getInstance().isLoggedIn()) {
            AuthRepository.getInstance().startLoginFlow();
            // The cast requires the context passed to the constructor to be an Activity.
            AccountActivity.start((Activity) context);
            return;
        }
        final ShareData data = programProvider.getProgram();
        final BaseProgram program = data.getProgram();
        final WatchListRepository repository = WatchListRepository.getInstance();
        Observable<?> action;
        if (data.isEnabled()) {
            UserListItem item = repository.findItem(program.getGuid());
            if (item == null) {
                // No repository item for this guid means nothing is removed, and the loading state
                // is never set.
                return;
            }
            action = repository.removeFromList(AuthRepository.getInstance().userListApi.get(), Collections.singletonList(item.getId()));
        } else {
            action = repository.addToList(AuthRepository.getInstance().userListApi.get(), program.getGuid());
        }
        headerView.setLoadingWatchlist(true);
        action.subscribe(new Action1<Object>() {
            @Override
            public void call(Object result) {
                // The flag is inverted instead of being read from the result: enabled true, remove
                // succeeds, flag becomes false and the header shows not added.
                data.setEnabled(!data.isEnabled());
                headerView.setLoadingWatchlist(false);
                headerView.setAddedToWatchlist(data.isEnabled());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed call leaves the data and the header's added state as they were.
                headerView.setLoadingWatchlist(false);
            }
        });
    }
}
