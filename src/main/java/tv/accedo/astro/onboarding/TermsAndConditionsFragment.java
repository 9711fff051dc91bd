/*
 * Dialog that loads the terms text into a web view in the background and fades the top and bottom
 * edge gradients as the user scrolls. onCreateView binds the views and hooks a scroll listener on
 * the web view's tree observer to buildSsoUserInfoJson, which sets both gradients' opacity. It
 * then starts the load through buildRegistrationJson, which hides the progress bar when loading
 * ends. The close button dismisses the dialog.
 */
package tv.accedo.astro.onboarding;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.utils.HtmlLoadTask;
import tv.accedo.astro.common.view.CustomWebView;

public class TermsAndConditionsFragment extends BaseDialogFragment {

    @BindView(R.id.terms_progress)
    ProgressBar termsProgress;
    @BindView(R.id.gradient_view_bottom)
    View gradientView;
    @BindView(R.id.gradient_view_top)
    View topGradientView;
    @BindView(R.id.termsTextView)
    CustomWebView termsTextView;

    /**
     * Host activity captured in onCreateView; used for the background color lookup.
     */
    private Context context;
    /**
     * Held so the load starts at most once per fragment instance.
     */
    private HtmlLoadTask termsLoadTask;

    public TermsAndConditionsFragment() {
        // Required empty public constructor
    }

    public static TermsAndConditionsFragment newInstance() {
        TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_terms_cond, container, false);
        ButterKnife.bind(this, view);
        context = getActivity();
        termsTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.terms_n_conditions_bg));
        // Any scroll change in the web view's view tree re-evaluates both gradients.
        termsTextView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                buildSsoUserInfoJson();
            }
        });

        // The terms string resource is passed as the source the task loads.
        buildRegistrationJson(getResources().getString(R.string.txtTerms));
        return view;
    }

    // Hides the top and bottom gradients when the content is scrolled to that edge
    private void buildSsoUserInfoJson() {
        int scrollY = termsTextView.getScrollY();
        // Content height is scaled to pixels so it can be compared with the view height and the
        // scroll offset.
        int webViewContentHeight = (int) (termsTextView.getContentHeight() * termsTextView.getScale());
        int webViewVisibleHeight = termsTextView.getHeight();

        // Example: content 2000 px, view 800 px and scrollY 1195 give 5, inside the 10 px margin,
        // so the bottom gradient is hidden; at scrollY 1000 the distance is 200 and the gradient
        // shows at 0.75.
        int distanceFromBottom = webViewContentHeight - (webViewVisibleHeight + scrollY);
        float alpha = distanceFromBottom <= 10 ? 0.0f : 0.75f;
        gradientView.setAlpha(alpha);
        // The top gradient uses the same 10 px margin from the top edge.
        if (scrollY <= 10) {
            topGradientView.setAlpha(0.0f);
        } else {
            topGradientView.setAlpha(0.75f);
        }
    }

    @OnClick(R.id.close_btn)
    public void closeTermsAndConditions() {
        dismiss();
    }

    private void buildRegistrationJson(String htmlUrl) {

        // Only the first call starts a task; later calls do nothing while the field holds it.
        if (termsLoadTask == null) {
            termsLoadTask = new HtmlLoadTask(htmlUrl, termsTextView) {
                @Override
                protected void onPostExecute(String html) {
                    onLoadFinished(html);
                }

                // Runs the task's own post-execute handling first, then hides the progress bar.
                protected void onLoadFinished(String html) {
                    super.onPostExecute(html);
                    termsProgress.setVisibility(View.GONE);
                }
            };
            // Runs on the shared thread pool and not the default serial executor, so it does not
            // wait behind other AsyncTasks.
            termsLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the soft keyboard hidden while the dialog is shown.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
