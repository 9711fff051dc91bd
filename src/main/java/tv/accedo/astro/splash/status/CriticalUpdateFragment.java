/*
 * Status fragment that inflates the general error layout and reports the domain "Critical update";
 * newInstance sets no arguments or state.
 */
package tv.accedo.astro.splash.status;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseFragment;

public class CriticalUpdateFragment extends BaseFragment {
    public static CriticalUpdateFragment newInstance() {
        return new CriticalUpdateFragment();
    }

    @Override
    protected int getLayoutResId() {
        // Shares the general error screen's layout, so edits to that layout change this screen
        // too.
        return R.layout.fragment_general_error;
    }

    @Override
    public String getDomain() {
        return "Critical update";
    }
}
