/*
 * Calls the subclass's onLoadMore when scrolling stops with the last visible row at or beyond the
 * second-to-last adapter position. Each idle scroll state pushes the RecyclerView into a
 * PublishSubject, whose subscriber runs the check on the main thread. If the check throws, the
 * error is logged and a fresh subscriber is attached, so later idle events are still checked.
 */
package tv.accedo.astro.common.recyclerlisteners;

import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.support.v7.widget.RecyclerView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener{
    private PublishSubject<RecyclerView> subject;
    public EndlessScrollListener() {
        super();
        subject = PublishSubject.create();
        subject
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver());
    }

	private Subscriber<RecyclerView> createObserver() {
		return new Subscriber<RecyclerView>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				Log.e("EndlessScrollListener", "Load-more check failed", e);
				subject
						.subscribeOn(AndroidSchedulers.mainThread())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(createObserver());
			}

			@Override
			public void onNext(RecyclerView view) {
				checkLastVisible(view);
			}

			public void checkLastVisible(RecyclerView recyclerView) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

				// Example: with 20 items the threshold is 18, so a last visible position of 18 or
				// 19 triggers a load; nothing here stops repeated calls while the list stays near
				// its end. The layout manager must be a LinearLayoutManager or subclass.
				if (layoutManager.findLastVisibleItemPosition() >= (recyclerView.getAdapter().getItemCount() - 1) - 1) {
					onLoadMore();
				}
			}
		};
	}
    public abstract void onLoadMore();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Only the idle state is pushed, so the check runs once each time scrolling settles rather
        // than on every scroll step.
        if(newState == RecyclerView.SCROLL_STATE_IDLE)
            subject.onNext(recyclerView);
    }
}
