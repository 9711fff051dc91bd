/*
 * Base for objects that hold a page's views and data for one activity. The constructor binds the
 * annotated view fields against the activity and creates a network component for data services. It
 * then attaches a retained BindLifecycleFragment, which forwards resume, pause and view
 * destruction to this holder. Subscriptions passed to addSubscription are collected, and all of
 * them are unsubscribed when onDestroy runs.
 */
package tv.accedo.astro.common.pageholder;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.network.NetworkComponent;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * The core page holder class, which contains holding references for views and data.
 */
public abstract class BasePageHolder<Act extends AppCompatActivity> {

    private Act activity;
    private NetworkComponent apiClient;

    private CompositeSubscription subscriptions; // handle all subscriptions

    public BasePageHolder(Act activity) {
        this.activity = activity;
        this.apiClient = new NetworkComponent();
        // Binding runs here, so the activity's content view must already be set when a holder is
        // built. Subclass view fields are filled before the subclass constructor body runs.
        ButterKnife.bind(this, activity);

        subscriptions = new CompositeSubscription();

        // Bind life cycle events
        BindLifecycleFragment.attach(this);
    }

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public Act getActivity() {
        return activity;
    }

    protected Resources getResources2() {
        return activity.getResources();
    }

    protected String getStringRes(int resId) {
        return activity.getString(resId);
    }

    protected boolean isTablet() {
        return ViewUtils.isTablet(getResources2());
    }

    protected LocalizedStringProvider getService() {
        return apiClient.getDataService();
    }

    public void onDestroy() {
        // cleanup actions
        unsubscribeAll();
    }

    public void unsubscribeAll() {
        // A CompositeSubscription stays unsubscribed after this call, so any subscription added
        // later is unsubscribed as soon as it is added.
        subscriptions.unsubscribe();
    }

    /**
     * Empty hooks for subclasses to override; BindLifecycleFragment calls onPause and onResume.
     */
    public void onPause() {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onResume() {

    }

    /**
     * Handle back pressed event
     * @return true if handled, false otherwise.
     */
    public boolean onBackPressed() {
        return false;
    }
}
