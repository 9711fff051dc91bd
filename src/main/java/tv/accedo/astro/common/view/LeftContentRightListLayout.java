/*
 * Each constructor calls init after super, and init builds the panes in code. A horizontal
 * LinearLayout holds the content frame at weight 2 and the right column at weight 1. The column
 * stacks a header above a RecyclerView that fills the remaining height. Callers put the page into
 * the left pane with setContent, give the list its adapter through getRightList, and switch
 * loading on and off through FeedbackLayout's progress and content states.
 */
package tv.accedo.astro.common.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Two-pane tablet layout: the page content on the left (two thirds of the width) and a titled
 * vertical list on the right (one third). It extends FeedbackLayout, so loading shows the
 * progress bar on top of both panes.
 */
public class LeftContentRightListLayout extends FeedbackLayout {

    private FrameLayout contentLayout;
    private LinearLayout rightLayout;
    private CustomTextView rightHeader;
    private RecyclerView rightList;

    public LeftContentRightListLayout(Context context) {
        super(context);
        init();
    }

    public LeftContentRightListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeftContentRightListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors run this, so the panes exist whichever constructor the inflater or
     * caller uses.
     */
    private void init() {
        Context context = getContext();
        LinearLayout panes = new LinearLayout(context);
        panes.setOrientation(LinearLayout.HORIZONTAL);

        contentLayout = new FrameLayout(context);
        // A width of 0 with a weight lets LinearLayout split the whole width by weight, 2 parts to
        // 1. On a 1200 px wide layout the content gets 800 px and the list 400 px.
        panes.addView(contentLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f));

        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        rightHeader = new CustomTextView(context);
        rightLayout.addView(rightHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rightList = new RecyclerView(context);
        // A vertical, non-reversed list; no adapter is set here.
        rightList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // A height of 0 with weight 1 gives the list all the column height left under the
        // wrap-content header.
        rightLayout.addView(rightList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        panes.addView(rightLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        addView(panes, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the page content into the left pane, replacing what was there.
     */
    public void setContent(int layoutResId) {
        // The old views are cleared first because inflate with attachToRoot true adds to the
        // frame. Without the clear, repeated calls would stack layouts.
        contentLayout.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, contentLayout, true);
    }

    public void setRightListHeader(String header) {
        rightHeader.setText(header);
    }

    public RecyclerView getRightList() {
        return rightList;
    }

    public CustomTextView getRightHeader() {
        return rightHeader;
    }

    public LinearLayout getRightLayout() {
        return rightLayout;
    }

    /**
     * Shows FeedbackLayout's progress over both panes instead of hiding them.
     */
    public void showLoading() {
        showProgressOnTop();
    }

    /**
     * Returns to FeedbackLayout's content state, which shows both panes again.
     */
    public void hideLoading() {
        showContent();
    }
}
