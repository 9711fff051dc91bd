/*
 * Splash status fragment that inflates the splash layout and fills in its labels. Its four
 * annotated view fields are assigned by the generated binder. initViews runs the base setup first,
 * then writes a fixed version label. On non-release environments it also reveals the upper-cased
 * environment type name.
 */
package tv.accedo.astro.splash.status;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.service.AppEnvManager;

public class InitStatusFragment extends BaseFragment {
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.textViewFailure)
    TextView mTextViewFailure;
    @BindView(R.id.splashscreen_version)
    TextView mVersionCode;
    @BindView(R.id.splashscreen_env)
    TextView mEnvName;

    public static InitStatusFragment newInstance() {
        return new InitStatusFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_splash;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // A literal label, so it changes only when this string is edited.
        setVersionText("v3.7.10(5845)");

        // Show the environment name on non-release builds
        if (!AppEnvManager.isRelease()) {
            mEnvName.setVisibility(View.VISIBLE);
            // The type name is upper-cased with the default locale, so a type name staging is
            // shown as STAGING.
            mEnvName.setText(AppEnvManager.getCurrentEnv().getTypeName().toUpperCase());
        }
    }

    /**
     * Needs the views bound: mVersionCode is null before binding and after unbind.
     */
    public void setVersionText(String versionText) {
        mVersionCode.setText(versionText);
    }

    @Override
    public String getDomain() {
        return "Splashscreen";
    }
}
