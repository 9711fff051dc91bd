/*
 * Headless fragment that passes the host activity's resume, pause and view-destroy events on to a
 * BasePageHolder. attachWithTag reuses a fragment already registered under the tag, or adds a new
 * one, and then points it at the given holder. The fragment is retained across configuration
 * changes, so its holder reference carries over until it is replaced.
 */
package tv.accedo.astro.common.pageholder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment to forward life cycle events to a page holder.
 */
public class BindLifecycleFragment extends Fragment {

    private static final String TAG = "BindLifeCycleWorkerFragment";

    public static void attach(BasePageHolder<?> pageHolder) {
        attachWithTag(pageHolder, null);
    }

    public static void attachWithTag(BasePageHolder<?> pageHolder, String tag) {
        // A null tag falls back to the shared default tag, so holders attached without a tag in
        // one activity share a single fragment, and the last holder attached receives the events.
        if(tag == null) {
            tag = TAG;
        }
        BindLifecycleFragment one;
        FragmentManager fm = pageHolder.getActivity().getSupportFragmentManager();

        // search by tag
        one = (BindLifecycleFragment) fm.findFragmentByTag(tag);

        if(! (fm.findFragmentByTag(tag) instanceof BindLifecycleFragment)) {
            one = new BindLifecycleFragment();
            // The commit is asynchronous, so the fragment joins the manager later, but the holder
            // is set on it straight away in both branches.
            fm.beginTransaction().add(one, tag).commit();
        }
        one.setPageHolder(pageHolder);
    }

    private BasePageHolder<?> pageHolder;

    public BindLifecycleFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    public void setPageHolder(BasePageHolder<?> pageHolder) {
        this.pageHolder = pageHolder;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers callbacks that arrive before setPageHolder has run, as on an
        // instance built through the empty constructor.
        if(pageHolder != null) {
            pageHolder.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(pageHolder != null) {
            pageHolder.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(pageHolder != null) {
            pageHolder.onDestroy();
        }
    }
}
