/*
 * A dialog that cannot be cancelled and shows terms text in a web view, loaded in the background
 * for the app language, and records agreement when the start button is pressed. onCreateView binds
 * the views, wires a scroll listener that fades the top and bottom gradients, and starts the load.
 * It also makes the button save the date given to newInstance under "agreedDate" before
 * dismissing. onResume sizes the window from the screen size on every resume.
 */
package tv.accedo.astro.common.view;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.language.LanguageProvider;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.utils.ContentLoadTask;
import tv.accedo.astro.common.utils.PreferenceStore;
import tv.accedo.astro.common.utils.ScreenUtils;

public class TermsAndConditions extends DialogFragment implements CustomWebView.WebViewInterface {

    /**
     * Distance in pixels from either end of the content within which the matching gradient is
     * hidden.
     */
    private static final int FADE_PIXEL_THRESHOLD = 10;
    private static final float TOP_GRADIENT_MIN_ALPHA = 0.0f;
    private static final float TOP_GRADIENT_MAX_ALPHA = 0.75f;
    private static final float BTM_GRADIENT_MIN_ALPHA = 0.0f;
    private static final float BTM_GRADIENT_MAX_ALPHA = 0.75f;
    /**
     * Dialog height as a fraction of screen height; for example, a 1920-pixel-tall screen gives a
     * 1536-pixel dialog.
     */
    private static final double HEIGHT_PC = 0.8;

    @Bind(R.id.start_button) CustomTextView startButton;
    @Bind(R.id.termsTextView) CustomWebView termsTextView;
    @Bind(R.id.gradient_view_bottom) View gradientView;
    @Bind(R.id.gradient_view_top) View topGradientView;
    @Bind(R.id.terms_progress) ProgressBar termsProgress;

    private ContentLoadTask loadTask;
    private Context context;
    private float widthRatio;
    private int webViewHeight;

    /**
     * The date goes into the arguments and is later saved as the agreed date, so callers must
     * build the dialog here because the click handler reads the "date" argument.
     */
    public static TermsAndConditions newInstance(String date) {
        TermsAndConditions t = new TermsAndConditions();
        Bundle b = new Bundle();
        b.putString("date", date);
        t.setArguments(b);
        return t;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Title removal is requested here, before the dialog's content view is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        View viewRoot = inflater.inflate(R.layout.terms_and_conditions, container, false);
        ButterKnife.bind(this, viewRoot);

        setCancelable(false);
        termsTextView.setWebViewInterface(this);
        termsTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.terms_n_conditions_bg));
        termsTextView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateGradientAlpha();
            }
        });
        termsTextView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webViewHeight = termsTextView.getHeight();
            }
        });
        startButton.setText(BaseNavigationActivity.formatText(context.getResources().getString(R.string.btn_start_show)));
        // Indonesian selects the "termsId" content key, and every other language loads "terms".
        loadTerms(new LanguageProvider(context).getLanguage() == AppConstants.Language.INDONESIAN ? "termsId" : "terms");

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore.getInstance(context).putString("agreedDate", getArguments().getString("date"));
                // Dismissal is allowed to go ahead even after the host has saved its state.
                dismissAllowingStateLoss();
            }
        });

        return viewRoot;
    }

    private void updateGradientAlpha() {
        final int currentScrollPosition = (int) termsTextView.getScrollY();
        // Content height is multiplied by the web view's scale so that it is in the same pixels as
        // the scroll position and view height.
        final int contentHeight = (int) (termsTextView.getContentHeight() * termsTextView.getScale());
        final int viewBottom = termsTextView.getHeight() + currentScrollPosition;

        float remainingScrollHeight = 1.0f - (float) viewBottom / contentHeight;
        float bottomAlphaValue = BTM_GRADIENT_MAX_ALPHA;

        // For example, with content 2000, view 800 and scroll 1195, viewBottom is 1995 and 5
        // pixels remain, so the bottom gradient hides; at scroll 1000, 200 remain and it shows at
        // 0.75.
        if ( contentHeight - viewBottom <= FADE_PIXEL_THRESHOLD){
            bottomAlphaValue = BTM_GRADIENT_MIN_ALPHA;
        }

        gradientView.setAlpha(bottomAlphaValue);

        // The top gradient stays hidden within 10 pixels of the top, so it appears only after the
        // user scrolls past that point.
        if (currentScrollPosition <= FADE_PIXEL_THRESHOLD) {
            topGradientView.setAlpha(TOP_GRADIENT_MIN_ALPHA);
        } else {
            topGradientView.setAlpha(TOP_GRADIENT_MAX_ALPHA);
        }

    }

    @Override public void onResume() {
        // Tablets get half the screen width and phones 95%; for example, a 1080-pixel phone width
        // gives a 1026-pixel dialog.
        widthRatio = ScreenUtils.isTablet(context) ? 0.5f : 0.95f;
        Point p = ScreenUtils.getScreenSize(context);
        getDialog().getWindow().setLayout((int) (p.x * widthRatio),
                (int) (p.y * HEIGHT_PC));
        super.onResume();
    }

    private void loadTerms(String term) {
        // Only the first call starts a task, and later calls do nothing while loadTask is set.
        if (loadTask == null) {
            loadTask = new ContentLoadTask(term, termsTextView, context) {
                @Override
                protected void onPostExecute(Object object) {
                    // The background result is cast to String, and the progress bar is hidden only
                    // after the superclass has handled the content.
                    onContentLoaded((String) object);
                }

                @Override
                protected void onContentLoaded(String content) {
                    super.onContentLoaded(content);
                    termsProgress.setVisibility(View.GONE);
                }
            };
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
