/*
 * Base for onboarding screens. Once the view exists, onViewCreated caches the host activity and
 * reads the tablet flag, so activity and isTablet are set only from then on. translateKey
 * delegates to that cached activity, so it needs onViewCreated to have run first.
 */
package tv.accedo.astro.onboarding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public abstract class BaseOnBoardingFragment extends Fragment {
    protected OnBoardingActivity activity;
    protected boolean isTablet;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if the host is not an OnBoardingActivity, so these
        // fragments must live inside one.
        activity = (OnBoardingActivity) getActivity();
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    abstract void applyTextStyle(CustomTextView view);

    protected String translateKey(String key) {
        return activity.translate(key);
    }
}
