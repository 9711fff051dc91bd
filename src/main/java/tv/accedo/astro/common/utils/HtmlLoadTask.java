/*
 * Fetches a CMS string by key on a background thread, then shows it in the given WebView as a
 * small styled HTML page.
 */
package tv.accedo.astro.common.utils;

import android.os.AsyncTask;
import android.webkit.WebSettings;
import android.webkit.WebView;

import tv.accedo.astro.service.config.CmsService;

public class HtmlLoadTask extends AsyncTask<Void, Void, String> {

    private final String textKey;
    private WebView webView;

    public HtmlLoadTask(String text, WebView webView) {
        this.textKey = text;
        this.webView = webView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(Void... voids) {
        String text = CmsService.getInstance().getString(textKey);
        return text;
    }


    @Override
    protected void onPostExecute(String text) {
        super.onPostExecute(text);
        // Runs on the main thread, where touching the WebView is allowed. It wraps the text in a
        // page with white, justified text on a dark grey background.
        String htmlHeader = "<html><head><style type=\"text/css\">body{color: #fff; background-color: #333333;}</style></head><body " +
                "style=\"text-align:justify\">";

        // Plain newlines would collapse in HTML, so each one becomes a line break: "a\nb" shows as
        // two lines.
        text = text.replace("\n", "<br>");

        htmlHeader += text + "</body></html>";


        webView.getSettings().setJavaScriptEnabled(true);
        // The base URL and history URL are empty, so the page content comes entirely from the
        // built string.
        webView.loadDataWithBaseURL("", htmlHeader, "text/html", "UTF-8", "");


        webView.getSettings().setDefaultFontSize(12);
        webView.setLongClickable(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.getSettings().setGeolocationEnabled(false);
        webView.getSettings().setNeedInitialFocus(false);
        webView.getSettings().setSaveFormData(false);
    }
}
