/*
 * Gives every fragment built on it a fixed order. onCreate injects and detects a tablet, and
 * onCreateView inflates, binds and calls initViews. onViewCreated, which the framework calls only
 * after onCreateView returns, then calls initNetworkHelper, so views are always ready before data
 * loading starts. Subclasses supply the layout and override only the hooks they need.
 */
package tv.accedo.astro.application;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;

import butterknife.ButterKnife;
import dagger.Lazy;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.LogRepository2;

/**
 * Base of the app's fragments: injects, inflates getLayoutResId, binds the views, then calls
 * initViews and, once the view exists, initNetworkHelper to load the data.
 */
public abstract class BaseFragment extends Fragment {

    @Inject
    protected Context context;
    @Inject
    protected Lazy<LogRepository2> logRepository;

    protected boolean isTablet;
    /**
     * Taken from the singleton when the fragment object is constructed, before any injection.
     */
    protected AuthRepository userRepository = AuthRepository.getInstance();

    private int pageType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectDependencies();
        // getActivity is set here because onCreate runs after the fragment is attached.
        isTablet = ViewUtils.isTablet(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(getLayoutResId(), container, false);
        ButterKnife.bind(this, rootView);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initNetworkHelper(savedInstanceState);
    }

    protected abstract int getLayoutResId();

    protected void injectDependencies() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    protected void initViews(View rootView) {
    }

    protected void initNetworkHelper(Bundle savedInstanceState) {
    }

    public String getDomain() {
        return "";
    }

    /**
     * Falls back to getDomain, which returns an empty string unless a subclass overrides it.
     */
    public String getPageName() {
        return getDomain();
    }

    public String getTitle() {
        return "";
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getPageType() {
        return pageType;
    }

    public String translate(String key) {
        // Needs the fragment attached to a BaseActivity; for any other host the cast fails.
        return ((BaseActivity) getActivity()).translate(key);
    }
}
