/*
 * RxJava callback for an authorization token that syncs the bookmark list when the account has no
 * bookmark list id yet. When syncBookmarkList ends, by error or by completion, all user lists are
 * refreshed through the user list API. Items emitted along the way are ignored, and nothing
 * happens when a bookmark list id already exists.
 */
package tv.accedo.astro.player;

import android.text.TextUtils;

import rx.functions.Action0;
import rx.functions.Action1;

import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.userlist.UserListHelper;

class PlayerActivity$1 implements Action1<AuthorizationToken> {

    @Override
    public void call(AuthorizationToken authorizationToken) {
        onTokenReceived(authorizationToken);
    }

    public void onTokenReceived(AuthorizationToken authorizationToken) {
        if (TextUtils.isEmpty(AuthRepository.getInstance().getAccountInfo().getBookmarkListId())) {
            AuthRepository.getInstance().syncBookmarkList().subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    UserListHelper.refreshAll(AuthRepository.getInstance().userListApi.get());
                }
            }, new Action0() {
                @Override
                public void call() {
                    UserListHelper.refreshAll(AuthRepository.getInstance().userListApi.get());
                }
            });
        }

    }
}
