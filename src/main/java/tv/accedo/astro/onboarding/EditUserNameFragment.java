/*
 * A dialog for choosing a profile name. Save is enabled only while the name field has text.
 * Tapping it logs analytics, checks the network, runs local validation, hides the keyboard and
 * shows a loader. It then chains ProfileRepository.checkUsername into updateProfile for the
 * current profile. On success the cached profile gets the new name and navigation moves on. Server
 * errors show inline under the field. Skip goes straight to the next step, which is the
 * phone-number dialog or the connect-with-fans dialog depending on AppConfig.
 */
package tv.accedo.astro.onboarding;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.tribe.mytribe.R;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.ProfileRepository;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;

public class EditUserNameFragment extends BaseDialogFragment {

    @BindView(R.id.et_Name)
    CustomEditText etUserName;

    @BindView(R.id.btn_Save)
    CustomTextView btnSave;

    @BindView(R.id.line)
    View line;

    @BindView(R.id.txt_Error)
    CustomTextView txtNameError;

    @BindView(R.id.txt_title)
    CustomTextView txtTitle;

    @BindView(R.id.empty)
    View emptyView;

    private View.OnTouchListener touchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_user_name, container, false);
        // Views must be bound here, before onViewCreated touches etUserName and the other fields.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        etUserName.setFragment(EditUserNameFragment.this);
        txtTitle.applyLightFont();
        etUserName.applyLightFont();


        RxTextView
                .textChanges(etUserName)
                .doOnNext(new Action1<CharSequence>() {
                    @Override
                    public void call(final CharSequence text) {

                        onNameChanged(text);
                    }

                    // An empty name dims the underline to half alpha and disables Save. Any text
                    // restores full alpha and enables Save. Every change also hides the inline
                    // error, so a server or validation message disappears once the user edits.
                    public void onNameChanged(CharSequence text) {
                        String email = text.toString();
                        line.setAlpha(email.length() == 0 ? 0.5f : 1f);

                        if (email.length() == 0) {
                            btnSave.setEnabled(false);
                            btnSave.setBackground(getResources().getDrawable(R.drawable.continue_email_bg));
                        } else {
                            btnSave.setEnabled(true);
                            btnSave.setBackground(getResources().getDrawable(R.drawable.error_action_button_bg));
                        }
                        txtNameError.setVisibility(View.INVISIBLE);
                    }

                }).subscribe();

        etUserName.setOnTouchListener(touchListener); //set Touchlistener


    }

    private void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false and shows an inline error for names of 1 to 7 characters, and for names of 8
     * or more that parse as a long. For example, "abc" is too short, "12345678" and "-1234567" are
     * all-number, while "abc12345" passes through NumberFormatException. A 20-digit string also
     * passes, because it overflows long. An empty name is valid here, but Save is disabled for it
     * anyway.
     */
    private boolean buildIspUserJson() {
        boolean isValid = true;
        String username = etUserName.getText().toString();
        if (username.length() > 0 && username.length() < 8) {
            txtNameError.setText(resolveString(R.string.errUserNameMinLengthInline));
            txtNameError.setVisibility(View.VISIBLE);
            isValid = false;
        } else if (username.length() >= 8) {
            try {
                Long.parseLong(username);
                txtNameError.setText(resolveString(R.string.errUsernameAlphabetRequiredInline));
                txtNameError.setVisibility(View.VISIBLE);
                isValid = false;
            } catch (NumberFormatException ex) {
            }
        }
        return isValid;
    }

    /**
     * Sets emptyView visible, then runs validation only for its inline error, discarding the
     * result.
     */
    @Override
    public void showProgress() {
        setEmptyVisible(false);

        buildIspUserJson();
    }

    /**
     * Hides the keyboard for whichever view has focus. Failures such as a detached activity are
     * swallowed, so saving carries on regardless.
     */
    private void buildSsoUserInfoJson() {
        try {

            Activity activity = getActivity();
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    //create json for profile
    private String buildProfileJson() {
        JSONObject topJson = new JSONObject();
        JSONObject objProfileInfo = new JSONObject();

        String username = etUserName.getText().toString();

        try {
            objProfileInfo.put("name", username);
            objProfileInfo.put("description", "");
            topJson.put("profile",objProfileInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return topJson.toString();
    }

    @OnClick(R.id.btn_Save)
    public void OnSaveButtonClick() {
        // The Save event is logged before the network check, so offline taps are still recorded.
        GtmEvent.builder().from(gtmEvent).userAction().eventAction("Save").eventLabel("Save").send();
        if (!AuthRepository.getInstance().isNetworkAvailable()) {
            showNetworkError();
            return;
        }

        // Local validation runs before the loader is shown, so an invalid name never triggers a
        // request.
        if (!buildIspUserJson()) {
            return;
        }
        buildSsoUserInfoJson();

        DialogHelper.showFullScreenLoadingOption((AppCompatActivity) getActivity(), true);

        // The update only runs after checkUsername emits. An error from either step goes to
        // onError.
        ProfileRepository.getInstance().checkUsername(etUserName.getText().toString())
                .flatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        return requestProfileUpdate(aVoid);
                    }

                    public Observable<Void> requestProfileUpdate(Void accessToken) {
                        Profile profileToUpdate = AuthRepository.getInstance().getCurrentProfile();

                        // Without a current profile an Observable of null is returned, so onNext
                        // still fires and navigation proceeds without a server update.
                        return profileToUpdate != null ?
                                ProfileRepository.getInstance().updateProfile(profileToUpdate.getId(), buildProfileJson())
                                : Observable.just(null);
                    }
                }).subscribe(new Subscriber() {

            // Completion does nothing, because navigation happens in onNext.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable error) {
                DialogHelper.hideFullScreenLoading();
                SSOErrorType ssoErrorType = AuthUtils.toSsoErrorType(error.getMessage());
                // The inline text comes from CmsService, keyed by the resource string for the
                // error type. If the resource is missing, the catch skips both the text and the
                // visibility change.
                try {
                    txtNameError.setText(CmsService.getInstance().getString(getResources().getString(ssoErrorType.getInlineResId())));
                    txtNameError.setVisibility(View.VISIBLE);
                } catch (Resources.NotFoundException ignored) {
                }
                setEmptyVisible(true);
            }

            @Override
            public void onNext(Object o) {
                onSaveSuccess((Void) o);
            }

            public void onSaveSuccess(Void aVoid) {
                // Writes the saved name back into AuthRepository's current profile, but only after
                // the server call has emitted.
                Profile profile = AuthRepository.getInstance().getCurrentProfile();
                if (profile != null) {
                    profile.setName(etUserName.getText().toString());
                    AuthRepository.getInstance().setCurrentProfile(profile);
                }
                DialogHelper.hideFullScreenLoading();
                navigateNext();
            }

        });

    }

    @OnClick(R.id.txt_Skip)
    public void onSkipButtonClick() {
        GtmEvent.builder().from(gtmEvent).userAction().eventAction("Skip edit profile name").eventLabel("Skip edit profile name").send();
        // Skipping changes nothing on the profile. It only opens the next dialog.
        navigateNext();
    }

    private void navigateNext() {
        if(AppConfig.getInstance().isPhoneNumberRequired()){
            // getFragmentManager() returns null once the fragment is detached, and then nothing is
            // shown. This dialog itself is never dismissed here.
            if(getFragmentManager() != null){
                PhNumberFragment.newInstance(AuthRepository.getInstance().getPhoneNumber(), "create").show(getFragmentManager(), null);
            }
        } else {
            if(getFragmentManager() != null){
                ConnectWithFansFragment.newInstance().show(getFragmentManager(), null);
            }
        }
    }
}
