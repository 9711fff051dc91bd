/*
 * Hosts the onboarding screen. initialize stores true for "should_show_onboarding" in SecurePrefs
 * and puts a new OnBoardingFragment in the container. Skip and goToHome finish this activity and
 * open the home screen, or the account screen when the user is not logged in and guest use is off.
 */
package tv.accedo.astro.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.AppConfig;

public class OnBoardingActivity extends BaseActivity {

    @BindView(R.id.skip_btn)
    CustomTextView skipBtn;

    private OnBoardingFragment onBoardingFragment;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and finishes the activities
     * above it, instead of stacking a second one.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, OnBoardingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        SecurePrefs.getInstance(this).putBoolean("should_show_onboarding", true);

        onBoardingFragment=OnBoardingFragment.newInstance();
        addFragment(onBoardingFragment);
    }

    @OnClick(R.id.skip_btn)
    public void onSkip(View v){
        // The cast on null selects the CustomTextView overload of applyTextStyle. Home opens when
        // the user is logged in or guest mode is enabled; otherwise the account screen opens.
        // Either way this activity finishes.
        onBoardingFragment.applyTextStyle((CustomTextView) null);
        if (AuthRepository.getInstance().isLoggedIn()) HomeActivity.start(this);
        else if (AppConfig.getInstance().isGuestEnabled()) HomeActivity.start(this);
        else AccountActivity.start(this);
        finish();
    }

    /**
     * replace removes whatever is already in the container. The tag is the fragment's simple class
     * name, so the fragment can later be found by that name.
     */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragment.getClass().getSimpleName()).commit();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_on_boarding;
    }

    @Override
    public void goToHome() {
        finish();
        HomeActivity.start(this);
    }
}
