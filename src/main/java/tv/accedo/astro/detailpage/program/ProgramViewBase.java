/*
 * Abstract base for program detail views, holding a feedback layout and a grid that its binding
 * fills from the views with those ids.
 */
package tv.accedo.astro.detailpage.program;

import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.FeedbackLayout;

public abstract class ProgramViewBase<Adapter> implements ProgramDetailView {
    @BindView(R.id.feedback_layout)
    FeedbackLayout feedbackLayout;

    @BindView(R.id.grid)
    RecyclerView grid;
}
