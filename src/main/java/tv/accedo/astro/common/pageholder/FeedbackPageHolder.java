/*
 * Page holder for screens that contain a FeedbackLayout under R.id.feedback_layout, mapping three
 * calls onto it: show the content, show progress on top, or show an error message.
 */
package tv.accedo.astro.common.pageholder;

import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.FeedbackLayout;

public abstract class FeedbackPageHolder<Act extends AppCompatActivity> extends BasePageHolder<Act> {

    @BindView(R.id.feedback_layout)
    protected FeedbackLayout feedbackLayout;

    public FeedbackPageHolder(Act act) {
        super(act);
    }

    public void showFeedback() {
        feedbackLayout.showContent();
    }

    public void hideFeedback() {
        // Hiding feedback here means showing the progress indicator over the content, not removing
        // the layout.
        feedbackLayout.showProgressOnTop();
    }

    public void showFeedbackMessage(String message) {
        feedbackLayout.showError(message);
    }
}
