/*
 * Shared setup for the phone and tablet special-collection screens: it builds the adapter and grid
 * layout manager from subclass hooks, binds the views, then wires the grid. The content setters
 * here forward to the adapter, which redraws itself. Loading state goes to the feedback layout,
 * and errors go to a dialog that leaves the screen.
 */
package tv.accedo.astro.detailpage.specialcollection.view;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tribe.mytribe.R;

import java.util.List;

import tv.accedo.astro.common.decoration.SpacingItemDecoration;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.view.FeedbackLayout;
import tv.accedo.astro.common.viewholder.ShowMoreViewHolder;
import tv.accedo.astro.detailpage.specialcollection.WatchTrailerListener;
import tv.accedo.astro.detailpage.specialcollection.adapter.BaseSpecialCollectionAdapter;

/**
 * The base view for the special collection.
 * Both phone and tablet share the code here, and the generic type is used to
 * differentiate the adapter
 *
 * @param <Adapter> the adapter type used by the phone or tablet view
 */
public abstract class SpecialCollectionViewBase<Adapter extends BaseSpecialCollectionAdapter> implements SpecialCollectionView {
    @BindView(R.id.grid)
    RecyclerView grid;
    protected Adapter adapter;
    private Activity activity;
    @BindView(R.id.feedback_layout)
    FeedbackLayout feedbackLayout;


    public SpecialCollectionViewBase(Activity activity) {
        this.activity = activity;

        // createAdapter and createLayoutManager are subclass overrides called from this
        // constructor, so they run before the subclass's own field initializers and must not rely
        // on them.
        adapter = createAdapter();

        GridLayoutManager lm = createLayoutManager(activity);


        // grid and feedbackLayout are only set after this bind, so the grid setup has to follow
        // it; ButterKnife uses the binding generated for the runtime class, which for the tablet
        // also binds its layout.
        ButterKnife.bind(this, activity);


        // The decoration takes the layout manager created above, so that manager must exist first.
        grid.addItemDecoration(
                SpacingItemDecoration.create(lm,
                        grid.getResources().getDimensionPixelOffset(R.dimen.vod_band_item_horizontal_space),
                        true,
                        1,
                        1)
        );
        grid.setLayoutManager(lm);
        grid.setAdapter(adapter);

    }

    @Override
    public void setProduct(Product product) {
        adapter.setProduct(product);
    }

    @Override
    public void setPrograms(List<BaseProgram> programs) {
        adapter.setPrograms(programs);
    }

    @Override
    public void setShowMoreState(boolean show, boolean loading) {
        adapter.setShowMoreState(show, loading);
    }

    @Override
    public void setSpecialCollection(WatchTrailerListener listener) {
        adapter.setSpecialCollection(listener);
    }

    @Override
    public void setShowMoreListener(ShowMoreViewHolder.OnShowMoreListener listener) {
        adapter.setShowMoreListener(listener);
    }

    @Override
    public void setFeatured(boolean featured) {
        adapter.setFeatured(featured);
    }

    @Override
    public void showLoading() {
        feedbackLayout.showProgress();
    }

    @Override
    public void hideLoading() {
        feedbackLayout.showContent();
    }

    @Override
    public void showError(Throwable errorDetails) {
        // The same dialog appears for any error; its click handler dismisses it and calls
        // onBackPressed, leaving the screen.
        DialogHelper.showErrorDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.dismissDialog();
                activity.onBackPressed();
            }
        });
    }


    protected abstract GridLayoutManager createLayoutManager(Activity activity);
    protected abstract Adapter createAdapter();
}
