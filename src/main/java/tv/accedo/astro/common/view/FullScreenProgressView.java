/*
 * Frame that shows a spinner while disabling every view inside it, then hides the spinner and
 * enables them again. It inflates the feedback layout to get the progress bar. show and hide
 * toggle the bar's visibility, the recursive enabled state and the frame's opacity.
 */
package tv.accedo.astro.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tribe.mytribe.R;

public class FullScreenProgressView extends FrameLayout {

	private ProgressBar progressBar;

	public FullScreenProgressView(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.layout_feedback, this, true);
		progressBar = (ProgressBar) findViewById(R.id.progress);
	}

	public FullScreenProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.layout_feedback, this, true);
		progressBar = (ProgressBar) findViewById(R.id.progress);
	}

	public FullScreenProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(getContext()).inflate(R.layout.layout_feedback, this, true);
		progressBar = (ProgressBar) findViewById(R.id.progress);
	}

	public void show() {
		progressBar.setVisibility(VISIBLE);
		progressBar.bringToFront();
		setChildrenEnabled(this, false);
		// Half opacity applies to the whole frame, spinner included.
		setAlpha(0.5f);
	}

	public void hide() {
		// INVISIBLE keeps the spinner's space in the layout.
		progressBar.setVisibility(INVISIBLE);
		// Enables every descendant, including any that were disabled before show was called.
		setChildrenEnabled(this, true);
		setAlpha(1);
	}

	/**
	 * Walks depth first: each child is set, and if it is a group its own children follow.
	 */
	private void setChildrenEnabled(ViewGroup parent, boolean enabled) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			child.setEnabled(enabled);
			if (child instanceof ViewGroup) {
				setChildrenEnabled((ViewGroup) child, enabled);
			}
		}
	}

}
