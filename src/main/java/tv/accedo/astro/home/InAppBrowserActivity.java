/*
 * Shows a web page inside the app, with a back button and cast controls. start sends URLs that
 * contain either of two specific hosts to an outside ACTION_VIEW handler, and passes all others to
 * this activity as an extra. initialize loads that extra into a JavaScript-enabled WebView whose
 * client hands store links to outside handlers. Back steps through web history before closing.
 * Each resume rebuilds the shared mini-controller view and shows the cast overlay, which pause
 * hides.
 */
package tv.accedo.astro.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.chromecast.MiniControllerFragment;

public class InAppBrowserActivity extends BaseActivity {

    @BindView(R.id.browser_webview)
    WebView mainWebView;

    @BindView(R.id.back_btn)
    ImageView backBtnView;

    private String browserUrl = "";

    @OnClick(R.id.back_btn)
    public void onBackBtnClick() {
        finish();
    }

    public static void start(final Activity context, String inAppBrowserUrl) {
        // The match is a case-insensitive substring test anywhere in the URL; a null URL throws
        // here.
        if (inAppBrowserUrl.toLowerCase().contains("video-portal.example") || inAppBrowserUrl.toLowerCase().contains("your-app-id.app.goo.gl")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(inAppBrowserUrl));
            context.startActivity(intent);
        } else {
            final Intent intent = new Intent(context, InAppBrowserActivity.class);
            intent.putExtra("inAppBrowserUrl", inAppBrowserUrl);
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_in_app_browser;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        // An exception in this block is ignored, and browserUrl keeps whatever value it had.
        try {
            browserUrl = getIntent().getStringExtra("inAppBrowserUrl");
            ContextCompat.getDrawable(this, R.drawable.ic_push_notification);
        } catch (Exception ex) {

        }

        // Nothing loads when the view is unbound, the extra is missing, or the URL is a lone quote
        // character.
        if (mainWebView != null && browserUrl != null && !browserUrl.equals("'")) {
            mainWebView.loadUrl(browserUrl);
            mainWebView.setWebViewClient(new InAppBrowserActivity.BrowserWebViewClient());
            mainWebView.getSettings().setJavaScriptEnabled(true);
            mainWebView.setLongClickable(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the activity only when there is nothing
        // left to go back to.
        if (mainWebView != null && mainWebView.canGoBack()) {
            mainWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class BrowserWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for store links keeps the WebView from loading them once the outside
            // handler has been started; any other URL returns false and loads in place.
            if (url.toLowerCase().contains("market://") || url.toLowerCase().contains("play.google.com")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

            return false; // Let WebView load normally
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        rebuildMiniControllerView();
        CastManager.showOverlay(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CastManager.hideOverlay(this);
    }

    /**
     * Discards any existing mini-controller fragment and replaces the shared static view with a
     * new inflation. It does nothing when CastManager reports services unavailable, and it
     * swallows every exception so a resume never fails here.
     */
    public void rebuildMiniControllerView() {
        try {
            if (!CastManager.isPlayServicesAvailable(this)) {
                return;
            }

            LayoutInflater infalInflater = LayoutInflater.from(this);
            try {
                MiniControllerFragment mini = (MiniControllerFragment) getSupportFragmentManager().findFragmentById(R.id.chromecastMiniController);
                if (mini != null) {
                    // commitAllowingStateLoss permits the removal even after state is saved, and
                    // executePendingTransactions completes it before the new inflation.
                    getSupportFragmentManager().beginTransaction().remove(mini).commitAllowingStateLoss();
                    getSupportFragmentManager().executePendingTransactions();
                }
            } catch (Exception ex) {

            }


            View mediaRouteMenuItemview = findViewById(R.id.chromecastView);
            // When this layout's cast view is attached, the matching view inside the old shared
            // controller view is first detached from its parent. Both branches then inflate a new
            // controller view with no parent.
            if (mediaRouteMenuItemview != null && findViewById(R.id.chromecastView).isAttachedToWindow()) {

                mediaRouteMenuItemview = BaseNavigationActivity.miniControllerView.findViewById(R.id.chromecastView);
                ((ViewGroup) mediaRouteMenuItemview.getParent()).removeView(mediaRouteMenuItemview);

                BaseNavigationActivity.miniControllerView = infalInflater.inflate(R.layout.fragment_dialog_mini_controller, null, true);
            } else {
                BaseNavigationActivity.miniControllerView = infalInflater.inflate(R.layout.fragment_dialog_mini_controller, null, true);
            }

        } catch (Exception ex) {
        }
    }

}
