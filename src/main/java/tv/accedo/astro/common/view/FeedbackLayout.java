/*
 * Frame that shows a loading spinner, an error message or its content by changing the visibility
 * of its direct children. Each constructor inflates the feedback layout into itself and keeps the
 * progress bar and error view. Subclasses such as AbstractBandView inflate their own content
 * afterwards, so that content sits beside these two views. showProgress and showError hide
 * everything else, showContent hides both of them, and showProgressOnTop keeps the content and
 * raises the spinner above it.
 */
package tv.accedo.astro.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tribe.mytribe.R;

public class FeedbackLayout extends FrameLayout {

	private TextView errorTextView;
	private ProgressBar progressBar;

	public FeedbackLayout(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.layout_feedback, this, true);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		errorTextView = (TextView) findViewById(R.id.errorView);
		// Black backdrop behind every state.
		setBackgroundColor(Color.BLACK);
	}

	public FeedbackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.layout_feedback, this, true);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		errorTextView = (TextView) findViewById(R.id.errorView);
		setBackgroundColor(Color.BLACK);
	}

	public FeedbackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(getContext()).inflate(R.layout.layout_feedback, this, true);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		errorTextView = (TextView) findViewById(R.id.errorView);
		setBackgroundColor(Color.BLACK);
	}

	public void showProgress() {
		showOnly(progressBar);
	}

	public void showError(String errorText) {
		showOnly(errorTextView);
		// A null message is replaced by Error.
		if (errorText == null) errorText = "Error";
		errorTextView.setText(errorText);
	}

	public void showContent() {
		if (getChildCount() > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Every child other than the two feedback views is made visible, including any the
				// subclass had hidden itself.
				if (child == errorTextView) {
					child.setVisibility(GONE);
				} else if (child == progressBar) {
					child.setVisibility(GONE);
				} else {
					child.setVisibility(VISIBLE);
				}
			}
		}
	}

	public void showProgressOnTop() {
		if (getChildCount() > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child == errorTextView) {
					child.setVisibility(GONE);
				} else if (child == progressBar) {
					child.setVisibility(VISIBLE);
					// bringToFront moves the spinner to the end of the child order so that it
					// draws over the content.
					child.bringToFront();
				} else {
					child.setVisibility(VISIBLE);
				}
			}
		}
	}

	/**
	 * Compares each direct child by identity, shows the match and hides the rest.
	 */
	private void showOnly(View view) {
		if (getChildCount() > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child == view) {
					child.setVisibility(VISIBLE);
				} else {
					child.setVisibility(GONE);
				}
			}
		}
	}
}
