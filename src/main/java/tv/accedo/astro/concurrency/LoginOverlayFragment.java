package tv.accedo.astro.concurrency;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.listeners.Refreshable;
import tv.accedo.astro.common.model.programs.CommonProgram;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.onboarding.AccountActivity;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.CmsService;

/**
 * Overlay put in place of the live player when playback needs a login: a message and a sign-up
 * button that opens the account page in the watch flow. With showLoginPrompt the message asks the
 * user to log in to watch (pendingProgram is the channel or programme waiting for it); otherwise
 * it is the general login message. A host that is Refreshable is told when the login succeeds.
 */
public class LoginOverlayFragment extends Fragment {

    private static final String ARG_SHOW_LOGIN_PROMPT = "show_login_prompt";
    private static final String ARG_PENDING_PROGRAM = "pending_program";

    @BindView(R.id.live_login_title)
    CustomTextView title;

    @BindView(R.id.live_signup_btn)
    CustomTextView button;

    private Unbinder unbinder;

    public static LoginOverlayFragment newInstance(boolean showLoginPrompt, CommonProgram pendingProgram) {
        LoginOverlayFragment fragment = new LoginOverlayFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_LOGIN_PROMPT, showLoginPrompt);
        args.putSerializable(ARG_PENDING_PROGRAM, pendingProgram);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_login_overlay, container, false);
        unbinder = ButterKnife.bind(this, layout);

        boolean showLoginPrompt = getArguments() != null && getArguments().getBoolean(ARG_SHOW_LOGIN_PROMPT);
        int message = showLoginPrompt ? R.string.txtLoginCreateWatchMessage : R.string.txtLoginCreateGeneralMessage;
        title.setText(CmsService.getInstance().getString(getString(message)));
        button.setText(CmsService.getInstance().getString(getString(R.string.btnLoginNew)));
        return layout;
    }

    /**
     * Bound to the sign-up button.
     */
    void signUpBtnOnclick() {
        if (getActivity() == null) {
            return;
        }
        AuthRepository.getInstance().startWatchFlow();
        if (getActivity() instanceof Refreshable) {
            AccountActivity.setListener((Refreshable) getActivity());
        }
        AccountActivity.start(getActivity());
    }

    public CommonProgram getPendingProgram() {
        return getArguments() != null ? (CommonProgram) getArguments().getSerializable(ARG_PENDING_PROGRAM) : null;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }
}
