/*
 * A list footer holding a show-more button and a progress bar. Button clicks pass through an inner
 * listener that forwards to whichever OnShowMoreListener is set at click time. So setListener may
 * be called any time after construction, and clicks do nothing while it is null.
 */
package tv.accedo.astro.common.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tribe.mytribe.R;

public class ShowMoreViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.btn_show_more)
    TextView showBtn;

    @BindView(R.id.progress)
    ProgressBar progressBar;

    public interface OnShowMoreListener {
        void onShowMore(View view);
    }

    private ShowMoreClickListener clickListener;
    private OnShowMoreListener listener;

    public ShowMoreViewHolder(View itemView) {
        super(itemView);
        clickListener = new ShowMoreClickListener();
        ButterKnife.bind(this, itemView);
        showBtn.setOnClickListener(this.clickListener);
    }

    public void setListener(OnShowMoreListener listener) {
        this.listener = listener;
    }

    public void updateState(boolean isLoading, boolean showButton) {
        // Loading wins: while loading, the button is INVISIBLE, keeping its space, whatever
        // showButton says; otherwise showButton chooses VISIBLE or GONE.
        showBtn.setVisibility(isLoading ? View.INVISIBLE : (showButton ? View.VISIBLE : View.GONE));
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private class ShowMoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onShowMore(view);
            }
        }
    }
}
