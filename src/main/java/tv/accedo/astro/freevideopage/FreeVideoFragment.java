/*
 * Shows a vertical list of video bands and mirrors the presenter's loading state. After the base
 * class sets up networking, initNetworkHelper attaches this view to the injected presenter, asks
 * it to load bands and sends an open-screen analytics event. The presenter then calls back
 * showLoading and hideLoading, calls showBands once with the full list, and calls
 * notifyBandChanged as each band's items arrive. onResume, onPause and onStop forward to the
 * presenter's onStart, onStop and onDestroy.
 */
package tv.accedo.astro.freevideopage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.tribe.mytribe.R;

import java.util.List;

import javax.inject.Inject;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.common.adapter.BandRecyclerAdapter;
import tv.accedo.astro.common.model.appgrid.Band;
import tv.accedo.astro.common.scheduler.SchedulerProvider;

public class FreeVideoFragment extends BaseFragment implements FreeVideoView {

    /**
     * Package-visible so the binding class in this package can assign it; unbind sets it back to
     * null.
     */
    @BindView(R.id.rv_free_video)
    RecyclerView rvFreeVideo;

    @BindView(R.id.loading_bar)
    ProgressBar loadingBar;

    @Inject
    FreeVideoPresenterContract presenter;

    @Inject
    SchedulerProvider appDataProvider;

    /**
     * Created only in showBands; notifyBandChanged relies on that having run, which the presenter
     * ensures by requesting band items only after showing the bands.
     */
    private BandRecyclerAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Gets the presenter of this page.
     *
     * @return the presenter
     */
    private FreeVideoPresenterContract getPresenter() {
        return presenter;
    }

    @Override
    public String getDomain() {
        return getString(R.string.page_free_videos);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_free_video;
    }

    @Override
    protected void injectDependencies() {
        BaseApplication.getInstance().getAppComponent().plus(new FreeVideoModule())
                .inject(this);
    }

    @Override
    protected void initNetworkHelper(final Bundle savedInstanceState) {
        super.initNetworkHelper(savedInstanceState);

        setPageType(4);

        getPresenter().attachView(this);
        getPresenter().loadBands();

        GtmEvent.builder()
                .openScreen("Free Video")
                .send();

    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().onStop();
    }

    @Override
    public void onStop() {
        getPresenter().onDestroy();
        super.onStop();
    }


    @Override
    public void showBands(List<Band> bands) {
        // Each call replaces the adapter, so positions later passed to notifyBandChanged index
        // into this list.
        adapter = new BandRecyclerAdapter(bands);
        layoutManager = new LinearLayoutManager(context);

        rvFreeVideo.setLayoutManager(layoutManager);
        rvFreeVideo.setAdapter(adapter);
        rvFreeVideo.setHasFixedSize(true);
        rvFreeVideo.setItemViewCacheSize(20);
        rvFreeVideo.setDrawingCacheEnabled(true);
    }

    @Override
    public void showLoading() {
        // The null check covers calls that arrive after unbind has cleared the bound view.
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void notifyBandChanged(int position) {
        adapter.notifyItemChanged(position);
    }
}
