/*
 * Shows a configured web page inside the app. initNetworkHelper reads the "deeplinkURL" argument,
 * takes its "url" query parameter as a link key, maps that key to a URL from AppConfig and loads
 * it in the bound WebView behind a full-screen loading dialog. BrowserClient hides the dialog when
 * the page finishes or fails and sends store links to an outside app, and onPause hides it too.
 * The same link key picks the analytics title sent when the view is created and on each resume,
 * while the "deeplinkTitle" argument serves as the domain.
 */
package tv.accedo.astro.customersupport;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.tribe.mytribe.R;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.service.config.AppConfig;

public class InAppBrowserFragment extends BaseFragment {

    @BindView(R.id.inapp_browser_view)
    WebView mainWebView;

    String deeplinkUrl = "";
    /**
     * Link key taken from the deeplink, for example "faq"; it drives both the loaded URL and the
     * analytics title.
     */
    String resolvedUrl = "";

    @Override
    public String getDomain() {
        return getDeeplinkTitle();
    }

    @Override
    protected void initNetworkHelper(Bundle savedInstanceState) {
        super.initNetworkHelper(savedInstanceState);

        if (getArguments() != null) {
            deeplinkUrl = getArguments().getString("deeplinkURL", "");
        }

        // Example: a deeplink whose query is url={faq} gives the key "faq", which resolveFeedUrl
        // turns into the configured faq link.
        resolvedUrl = extractUrlParam(deeplinkUrl);
        String url = resolveFeedUrl(resolvedUrl);

        // When the resolved URL is null or empty, no dialog is shown and the WebView stays blank.
        if (mainWebView != null && url != null && !url.equals("")) {
            DialogHelper.showFullScreenLoadingDefault((BaseNavigationActivity) getActivity());
            mainWebView.loadUrl(url);
            mainWebView.setWebViewClient(new BrowserClient());
            mainWebView.getSettings().setJavaScriptEnabled(true);
            mainWebView.setLongClickable(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title comes from resolvedUrl as it stands at this point; while that is still empty,
        // the screen name sent is empty.
        GtmEvent.builder()
                .openScreen(getPageTitle())
                .eventCategory("")
                .send();

    }

    // Maps a link key to its configured URL, filling in language and country placeholders.
    private String resolveFeedUrl(String linkType) {
        String feedUrl = "";
        // "feed" matches in any case and returns the feeds URL as it is, with no placeholder
        // filling.
        if (linkType.equalsIgnoreCase("feed")) {
            feedUrl = AppConfig.getInstance().getCustomConfig().getFeedsUrl();
        } else {
            feedUrl = AppConfig.getInstance().getLink(linkType);
            String lang = new LanguageManager(getActivity()).getLanguageOption().getQuery();
            String cc = AppConfig.getInstance().getCountryCode();
            if (feedUrl != null) {
                // Example: the link "base/{lang}/{countryCode}" with language query "en" and
                // country code "MY" becomes "base/en/MY"; a null link is returned as null.
                feedUrl = feedUrl.replace("{lang}", lang).replace("{countryCode}", cc);
            }
        }

        return feedUrl;
    }

    // Strips braces from the deeplink and returns its "url" query parameter.
    private String extractUrlParam(String deeplinkUrl) {
        String resultUrl = "";
        if (deeplinkUrl != null) {
            try {

                // Braces are removed first, because java.net.URI rejects them; url={faq} becomes
                // url=faq and can be parsed.
                deeplinkUrl = deeplinkUrl.replaceAll("\\{", "").replaceAll("\\}", "");
                try {
                    // If several url parameters appear, the last one wins; with none, or when the
                    // URI cannot be parsed, the result stays empty.
                    final List<NameValuePair> params = URLEncodedUtils.parse(new URI(deeplinkUrl), "UTF-8");
                    for (final NameValuePair param : params) {
                        if (param.getName().equals("url")) {
                            resultUrl = param.getValue() != null ? param.getValue() : "";
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return resultUrl;
    }

    private String getDeeplinkTitle() {
        return getArguments() != null ? getArguments().getString("deeplinkTitle", "") : "";
    }

    private String getPageTitle() {
        String resTitle = "";
        if (resolvedUrl == null) {
            return "";
        }

        // Matching ignores case, and any other key gives an empty title.
        switch (resolvedUrl.toLowerCase()) {
            case "faq":
                resTitle = "FAQ, T&Cs and Privacy Policy";
                break;
            case "feed":
                resTitle = "Articles";
                break;
            case "pg":
                resTitle = "Programme Guide";
                break;
            case "supportenquiry":
                resTitle = "Contact Us";
                break;
        }

        return resTitle;
    }

    @Override
    public void onResume() {
        super.onResume();
        GtmEvent.sendEvent(getPageTitle(), getPageTitle());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismisses the loading dialog if the user leaves before the page finishes.
        hideProgress();

    }

    private void hideProgress() {
        // Exceptions from hiding are swallowed, because this runs from several callbacks and can
        // run after the dialog is already gone.
        try {
            DialogHelper.hideFullScreenLoading();
        } catch (Exception e) {
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_inapp_browser;
    }

    private class BrowserClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            hideProgress();
        }


        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            hideProgress();
        }

        // Store links open outside the WebView.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {

            // A case-insensitive substring match anywhere in the URL. Returning true stops the
            // WebView from loading the URL; false lets the WebView load the page itself.
            if (urlStr.toLowerCase().contains("market://") || urlStr.toLowerCase().contains("play.google.com")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                startActivity(intent);
                return true;
            }

            return false;
        }
    }

}
