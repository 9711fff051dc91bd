/*
 * Hosts search. It turns the toolbar's search view into an always-open field, limits what can be
 * typed, shows the keyboard once on first draw, and starts with the landing fragment in the main
 * container. Each submitted query, whether typed or sent from a landing chip through submitQuery,
 * replaces that fragment with results, using the tablet variant when isTablet2 is set. A cast
 * listener, created only when Play services are present, is attached in onResume and removed in
 * onPause.
 */
package tv.accedo.astro.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.tribe.mytribe.R;

import java.util.Map;
import java.util.regex.PatternSyntaxException;

import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.service.config.AppConfig;

public class SearchActivity extends BaseNavigationActivity {

    private SearchView.SearchAutoComplete searchEditText;
    /**
     * Static, so all instances share it, and the last onCreate sets the pattern that every input
     * filter uses.
     */
    private static String searchPattern;

    /**
     * Characters allowed besides letters and digits; the searchSpChar metadata entry replaces this
     * value when present.
     */
    private String specialChars = "- .";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackNavigation();
        setupCastButton();
        mToolbar.setBackgroundColor(getResources().getColor(R.color.search_toolbar_background));
        // Drops any search-click handler and keeps the view expanded, so the field shows without
        // tapping the icon.
        mSearchView.setOnSearchClickListener(null);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint(translate(getResources().getString(R.string.txtSearchBarSearchHint)));

        mSearchView.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
        ImageView iconImageView = (ImageView)mSearchView.findViewById(R.id.search_mag_icon);
        if (iconImageView != null) {
            iconImageView.setImageDrawable(null);
        }

        Map<String, String> metaDataMap = AppConfig.getInstance().getMetadata();
        if (metaDataMap != null && metaDataMap.get("searchSpChar") != null) {
            specialChars = metaDataMap.get("searchSpChar");
        }
        // With the default set, the pattern is ^[a-zA-Z0-9- .]*$, so letters, digits, hyphen,
        // space and dot pass and a character like # is rejected. Configured characters go into the
        // class unescaped.
        searchPattern = "^[a-zA-Z0-9" + specialChars + "]*$";
        searchEditText =
                (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);

        if (searchEditText != null) {
            float fontSize = getResources().getDimension(R.dimen.search_query_font_size);

            // For example, 48px at density 3 becomes 16dp; a zero dimension leaves the default
            // size.
            if (fontSize > 0f) {
                // the dimension is in pixels, so convert it to dp
                searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        fontSize / getResources().getDisplayMetrics().density);
            }

            InputFilter[] filerArray = new InputFilter[2];
            filerArray[0] = new InputFilter.LengthFilter(40);
            filerArray[1] = new InputFilter() {
                // Runs after the 40-character cap. Returning source keeps the input, and returning
                // an empty string drops it. Empty source, as in deletions, passes at once. The
                // whole inserted chunk is tested, so pasted text containing one disallowed
                // character is dropped entirely. A pattern that fails to compile lets everything
                // through.
                @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                        int dstart, int dend) {
                    if(source.equals("")){
                        return source;
                    }
                    try {
                        if(source.toString().matches(searchPattern)){
                            return source;
                        }
                    } catch (PatternSyntaxException e){
                        return source;
                    }
                    return "";
                }
            };
            searchEditText.setFilters(filerArray);

            ViewTreeObserver searchEditTextObserver = searchEditText.getViewTreeObserver();
            searchEditTextObserver.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // Removed at once so the keyboard is requested only on the first draw,
                            // not on every frame.
                            searchEditText.getViewTreeObserver().removeOnPreDrawListener(this);

                            // Post onto the message queue before showing the keyboard.
                            searchEditText.post(new Runnable() {

                                @Override
                                public void run() {
                                    setKeyboardVisible(true);
                                }
                            });

                            // Return true to proceed with the current drawing pass.
                            return true;
                        }
                    });
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning true marks the submit as handled, so the search view skips its own default
            // action.
            @Override
            public boolean onQueryTextSubmit(String query) {
                submitQuery(query);
                return true;
            }

            // Returning false leaves typing to the view's default handling; results change only on
            // submit.
            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }

        });
        // Runs only on a fresh start; after recreation, the fragment manager restores whichever
        // fragment was showing.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, LandingSearchFragment.newInstance())
                    .commit();
        }
    }

    private void setKeyboardVisible(boolean visible) {
        if (searchEditText == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a soft request, and HIDE_IMPLICIT_ONLY hides only a keyboard that was
        // shown that way.
        if (visible) {
            inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(CastManager.isPlayServicesAvailable(this)){
            if(castContext != null){
                castContext.addCastStateListener(castStateListener);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(CastManager.isPlayServicesAvailable(this)){
            if(castContext != null) {
                castContext.removeCastStateListener(castStateListener);
            }
        }

    }

    @Override protected void onDestroy() {
        // Hidden before teardown so the keyboard opened on start does not stay up.
        setKeyboardVisible(false);
        super.onDestroy();
    }

    public void clearSearchFocus() {
        if (mSearchView != null)
            mSearchView.clearFocus();
    }

    public void submitQuery(String query) {
        // Passing false puts the text in the field without submitting, so onQueryTextSubmit is not
        // triggered again. The replace is not added to the back stack, so each query swaps out the
        // previous fragment.
        mSearchView.setQuery(query, false);
        clearSearchFocus();
        SearchFragment searchFragment =
                isTablet2 ? TabletSearchFragment.newInstance(query) : SearchFragment.newInstance(query);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, searchFragment)
                .commit();
    }

    private void setupCastButton() {
        try {
            // The cast button is hidden up front and again on every state change, while each state
            // still reaches CastManager.
            findViewById(R.id.button_chromecast).setVisibility(View.GONE);
            if(CastManager.isPlayServicesAvailable(this)){
                castContext = CastContext.getSharedInstance(this);
                castStateListener = new CastStateListener() {
                    @Override
                    public void onCastStateChanged(int state) {
                        CastManager.getInstance().onCastStateChanged(state);
                        findViewById(R.id.button_chromecast).setVisibility(View.GONE);
                    }
                };
            }
        } catch (Exception e) { }

    }
}
