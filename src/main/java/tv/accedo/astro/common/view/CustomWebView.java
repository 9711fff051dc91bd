package tv.accedo.astro.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView for the terms texts; a screen showing it may register itself as its WebViewInterface.
 */
public class CustomWebView extends WebView {

    private WebViewInterface webViewInterface;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWebViewInterface(WebViewInterface webViewInterface) {
        this.webViewInterface = webViewInterface;
    }

    /**
     * Marks the screen that hosts the web view.
     */
    public interface WebViewInterface {
    }
}
