/*
 * Edits a profile's name and description in a dialog, checks a changed name with the server, and
 * then sends both fields as one JSON profile update. Reactive text-change streams on both fields
 * drive the save button state, the description counter and the name validity icon. These streams
 * share the fields nameChanged and nameValid with the save path. Saving runs in order: an optional
 * username check, then the update request, then an activity refresh and dismissal. The savePending
 * flag tells a finished username check whether the save button started it, so it continues to the
 * update, or focus loss started it, so it only updates the icon.
 */
package tv.accedo.astro.profile;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.tribe.mytribe.R;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.ErrorHandler;
import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.onboarding.RegisterDialogFragment;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.ProfileRepository;
import tv.accedo.astro.sso.SSOException;
import tv.accedo.astro.sso.ServerException;

/**
 * Also serves as the avatar listener for the photo gallery picker it opens, so the chosen image
 * appears in this form.
 */
public class EditProfileFragment extends RegisterDialogFragment implements PhotoGalleryListFragment.AvatarListener {

    @BindView(R.id.save_btn) CustomTextView saveBtn;
    @BindView(R.id.desc_counter) CustomTextView counter;
    @BindView(R.id.username) CustomEditText userNameField;
    @BindView(R.id.profile_about) CustomEditText descField;
    @BindView(R.id.username_line) View userNameLine;
    @BindView(R.id.profile_image) SimpleDraweeView profileImg;
    @BindView(R.id.valid_icon) ImageView validIcon;
    @BindView(R.id.scrollView) ScrollView scrollView;

    /**
     * Read from a resource in onCreateView; used by both the input length filter and the
     * remaining-characters counter.
     */
    private int descMaxLength;
    /**
     * True when the typed name is valid and differs from the stored one. It starts true but the
     * first combined text-change emission overwrites it, and it decides whether saving begins with
     * a username check.
     */
    private boolean nameChanged = true;
    /**
     * Set to true only by the save button, so a successful username check goes on to the profile
     * update; the focus-loss check sets it to false.
     */
    private boolean savePending = false;
    /**
     * Written as a side effect of isValidName, so it reflects the last name checked by either the
     * text stream or the focus listener.
     */
    private boolean nameValid = true;
    private final String digitsRegex = "[0-9]+";
    /**
     * The profile being edited. Its id addresses the update request, and its name and description
     * are the baseline that edits are compared against.
     */
    Profile profile;


    public static EditProfileFragment newInstance(Profile profile) {

        // The profile travels in the arguments bundle under "profile" so onCreateView can read it
        // back, also after the fragment is recreated.
        Bundle args = new Bundle();
        args.putSerializable("profile", profile);
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        ButterKnife.bind(this, view);

        // The fields are filled from the stored profile before the streams are subscribed in
        // buildIspUserJson, so the first emissions see unchanged text and leave save disabled.
        descMaxLength = getResources().getInteger(R.integer.profile_desc_max_len);
        profile = (Profile) getArguments().getSerializable("profile");

        userNameField.applyLightFont();
        userNameField.setText(profile.getName());

        descField.setHint(resolveString(R.string.txtUserStatusPlaceholder));

        if (profile.getAvatar() != null) {
            profileImg.setImageURI(Uri.parse(profile.getAvatar()));
        }

        userNameField.setOnFocusChangeListener(focusListener);

        String desc = profile.getDescription();
        descField.setText(desc);
        descField.setOnKeyListener(new EnterKeyListener());

        // Caps typed or pasted description text at descMaxLength characters.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(descMaxLength);
        descField.setFilters(filterArray);

        updateCounter(desc.length());

        buildIspUserJson();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the keyboard closed when the dialog opens, and pans the window instead of resizing
        // it when the keyboard appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    // ======================================================================== Save Logic
    private void buildIspUserJson() {

        // Attaches the scroll touch listener to both fields and subscribes the form streams.
        // combineLatest emits only after both streams have produced a value, which RxTextView does
        // at once with the current text.
        userNameField.setFragment(this);
        descField.setFragment(this);

        ScrollOnTouchListener touchListener = new ScrollOnTouchListener();

        userNameField.setOnTouchListener(touchListener);
        descField.setOnTouchListener(touchListener);

        // Observe changes in form
        Observable.combineLatest(
                observeNameChanged(),
                observeDescriptionChanged(),
                new Func2<Boolean, Boolean, Void>() {
                    @Override
                    public Void call(Boolean nameChanged, Boolean descChanged) {
                        // Save is enabled for a valid, changed name, or for a changed description
                        // while the name is valid; e.g. a 5-character name keeps save disabled
                        // even after the description is edited.
                        updateSaveButton(nameChanged || (nameValid && descChanged));
                        // Recorded so onSaveButton and the retry dialog know whether a username
                        // check must come first.
                        EditProfileFragment.this.nameChanged = nameChanged;
                        return null;
                    }
                })
                .subscribe();

        observeDescriptionLength()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer length) {
                        updateCounter(length);
                    }


                });

    }

    private void updateCounter(int length) {
        // Shows the remaining characters; e.g. with a limit of 100 and 30 characters typed, the
        // counter shows 70.
        String left = String.valueOf(descMaxLength - length);
        counter.setText(left);
    }

    private void updateSaveButton(boolean enable) {
        saveBtn.setEnabled(enable);

        // The disabled state is shown through grey text as well as through the enabled flag.
        int color = enable ? R.color.white : R.color.grey1;
        saveBtn.setTextColor(ContextCompat.getColor(getActivity(), color));
    }

    @OnClick(R.id.save_btn)
    public void onSaveButton() {


        // When offline, nothing is sent: the unable-to-save dialog appears and save stays enabled.
        // That dialog's Try Again goes straight to the profile update.
        if (AuthRepository.getInstance().isNetworkAvailable()) {
            // Disable the button
            saveBtn.setEnabled(false);

            // Show progress
            hideKeyboard();
            DialogHelper.showFullScreenLoadingOption((AppCompatActivity) getActivity(), true);

            // A changed name must pass the server check first; savePending makes that check's
            // success continue into buildSsoUserInfoJson.
            if (nameChanged) {
                savePending = true;
                saveUsername(userNameField.getText().toString());
            } else {
                buildSsoUserInfoJson();
            }
        } else {
            showSaveErrorDialog();
            saveBtn.setEnabled(true);
        }

    }

    private void saveUsername(final String username) {

        // On success the icon shows valid, and the update follows only when save started the
        // check. On failure the icon shows the error, and a dialog appears only for the save path
        // or a ServerException, so a rejected name after focus loss only marks the icon.
        ProfileRepository.getInstance().checkUsername(username)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        updateValidIcon(true);
                        if (savePending) {
                            buildSsoUserInfoJson();
                        }
                    }


                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        updateValidIcon(false);
                        if (savePending || throwable instanceof ServerException) {
                            showError(throwable, username);
                        }
                    }

                });

    }

    private void updateValidIcon(boolean valid) {
        int img = valid ? R.drawable.valid_icon : R.drawable.error_icon;
        validIcon.setImageResource(img);
        validIcon.setVisibility(View.VISIBLE);
    }

    private void buildSsoUserInfoJson() {

        // Checks the network again because the retry dialogs also reach this method, not just the
        // save button.
        if (AuthRepository.getInstance().isNetworkAvailable()) {

            // Create empty json objects
            JSONObject userObject = new JSONObject();
            // This local shadows the profile field, which is why the id and the success updates go
            // through this.profile.
            JSONObject profile = new JSONObject();

            final String name = userNameField.getText().toString();
            final String description = descField.getText().toString();

            try {
                // Create profile object with profile Name and profile Description
                profile.put("name", name);
                profile.put("description", description);

                // Create user object with profile as child object
                userObject.put("profile", profile);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Send request
            ProfileRepository.getInstance().updateProfile(this.profile.getId(), userObject.toString())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {

                            EditProfileFragment.this.profile.setName(name);
                            EditProfileFragment.this.profile.setDescription(description);

                            // Trigger profile request
                            ((MyProfileActivity) baseActivity).refresh();
                            // Hide loading
                            DialogHelper.hideFullScreenLoading();
                            // Dismiss fragment
                            dismiss();
                        }


                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            showError(throwable, name);
                        }

                    });
        } else {
            showSaveErrorDialog();
            saveBtn.setEnabled(true);
        }


    }

    private Observable<Boolean> observeNameChanged() {

        return RxTextView.textChanges(userNameField)
                .map(new Func1 <CharSequence, String> () {
                    @Override
                    public String call(CharSequence charSequence) {
                        // Any edit hides the valid/error icon because the previous check no longer
                        // applies to the new text.
                        validIcon.setVisibility(View.INVISIBLE);
                        return charSequence.toString();
                    }


                })
                .map(new Func1 <String, Boolean> () {
                    @Override
                    public Boolean call(String s) {
                        // Dims the underline to half opacity while the field is empty.
                        userNameLine.setAlpha(s.length() > 0 ? 1.f : 0.5f);
                        // True only for a valid name that differs from the stored one, so retyping
                        // the original name stops the name from enabling save.
                        return isValidName(s) && !s.equals(profile.getName());
                    }


                });
    }

    private Observable<Integer> observeDescriptionLength() {

        return RxTextView.textChanges(descField)
                .map(new Func1 <CharSequence, Integer> () {
                    @Override
                    public Integer call(CharSequence charSequence) {
                        // Newlines, for example from pasted text, become spaces. Setting the text
                        // again fires another text-change event that carries the cleaned value.
                        String newValue = charSequence.toString();
                        if (newValue.contains("\n")) {
                            newValue = newValue.replace("\n", " ");
                            descField.setText(newValue);
                        }
                        return newValue.length();
                    }


                });
    }

    private Observable<Boolean> observeDescriptionChanged() {

        return RxTextView.textChanges(descField)
                .map(new Func1 <CharSequence, Boolean> () {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        // Compares against the stored description, so reverting an edit turns the
                        // flag off again.
                        return !charSequence.toString().equals(profile.getDescription());
                    }


                });
    }

    private boolean isValidName(String userName) {
        // A name needs at least 8 characters and must not be digits only: "abc12345" passes, while
        // "12345678" and "abc" fail. The result is also stored in nameValid.
        nameValid = userName.length() >= 8 && !userName.matches(digitsRegex);
        return nameValid;
    }

    // ======================================================================== Error Dialog
    private void showError(Throwable throwable, String username) {
        // Closes the loading overlay and re-enables save before choosing a dialog. Network
        // failures and SSO errors whose message contains "503" get the unable-to-save dialog.
        // Other SSO errors are mapped from their message to a title and text, and server errors
        // get the retry dialog below.
        Log.d("throwable",""+throwable.toString());
                DialogHelper.hideFullScreenLoading();
                saveBtn.setEnabled(true);

                if (ErrorHandler.isNetworkException(new Exception(throwable))){
                    // Show error dialog
                    showSaveErrorDialog();
                }
                else if (throwable instanceof SSOException) {

                    if (throwable != null) {
                        if (throwable.getMessage().contains("503")) {
                            showSaveErrorDialog();
                        } else {
                            SSOErrorType errorType = AuthUtils.toSsoErrorType(throwable.getMessage());
                            DialogHelper.showMessageDialog(resolveString(errorType.getErrorTitleResId()),
                                    resolveString(errorType.getErrorDescResId()),
                                    resolveString(R.string.txt_Ok));
                        }
                    }

                }else if(throwable instanceof ServerException) {
                    // Uses the fixed error type "997". When the name changed, the action button
                    // re-runs the username check for the same name, and savePending keeps its
                    // value, so a retry from the save path still saves on success. Otherwise it
                    // retries the profile update directly.
                    SSOErrorType errorType = AuthUtils.toSsoErrorType("997");
                    DialogHelper.showActionDialog(resolveString(errorType.getErrorTitleResId()),
                            resolveString(errorType.getErrorDescResId()),
                            resolveString(R.string.errServerConnectionAlertAction),
                            resolveString(R.string.txt_Ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!nameChanged) {
                                        buildSsoUserInfoJson();
                                    } else if (username != null){
                                        saveUsername(username);
                                    }
                                }
                            });
                }else {
            // Show error
            SSOErrorType errorType = AuthUtils.toSsoErrorType("199");
            // Any other error type falls back to a fixed message dialog with only an OK button.
            DialogHelper.showMessageDialog(resolveString(errorType.getErrorTitleResId()),
                    resolveString(errorType.getErrorDescResId()),
                    resolveString(R.string.txt_Ok));
        }
    }

    private void showSaveErrorDialog() {
        // The Try Again action re-enables save and retries only the profile update, with no
        // username check.
        DialogHelper.showActionDialog(resolveString(R.string.errUnableToSaveAlertTitle),
                resolveString(R.string.errUnableToSaveAlertMessage),
                resolveString(R.string.btnTryAgain),
                resolveString(R.string.txt_Ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveBtn.setEnabled(true);
                        buildSsoUserInfoJson();
                    }
                });
    }

    // ======================================================================== Navigation

    @OnClick(R.id.back_btn)
    public void onBack() {
        // Closes the dialog without saving, so unsaved edits are discarded.
        dismiss();
    }

    //Camera code
    @OnClick(R.id.camera_btn)
    public void onCameraButton(View v) {


        // Hides the keyboard using the tapped button's window token before the gallery picker
        // opens over this dialog.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Passes the profile id to the picker as a string, and registers this fragment as its
        // listener so onAvatarSelected receives the chosen path.
        PhotoGalleryListFragment photoGalleryListFragment = PhotoGalleryListFragment.buildRegistrationJson(String.valueOf(profile.getId()));
        photoGalleryListFragment.setAvatarListener(this);
        photoGalleryListFragment.show(getFragmentManager(), null);


    }

    /**
     * Only updates the displayed image from the given path; the save request sends just the name
     * and description.
     */
    @Override
    public void onAvatarSelected(String path) {
        //show photo
        profileImg.setImageURI(Uri.parse(path));
    }


    @Override
    public void showProgress() {
        // Scrolls the form back to its top whenever progress is shown.
        super.showProgress();
        scrollForKeyboard(false);
    }

    // ======================================================================== Utilities

    /**
     * Scrolls the form so the description field is visible when a text field is touched
     */
    protected class ScrollOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only on finger release and returns false, so the field still receives the touch
            // and takes focus normally.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                scrollForKeyboard(true);
            }
            return false;
        }
    }

    /**
     * Disabled the enter key in the body
     */
    protected class EnterKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Consuming Enter on both press and release blocks typed line breaks;
            // observeDescriptionLength replaces pasted ones.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                return true;
            }
            return false;
        }
    }

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The cast holds because this listener is attached only to userNameField.
            CustomEditText usernameLabel = (CustomEditText) v;
            if (!hasFocus) {
                // Validate username field
                String username = usernameLabel.getText().toString();

                // On leaving the field, an invalid name shows the error icon. A valid, changed
                // name is checked with the server without saving, since savePending is cleared. A
                // valid, unchanged name does nothing.
                if (!isValidName(username)) {
                    updateValidIcon(false);
                } else {
                    if (nameChanged) {
                        savePending = false;
                        saveUsername(username);
                    }
                }
            }
        }
    };

    private void scrollForKeyboard(boolean slow) {

        // Both branches wait 300 ms so the keyboard can open or close before scrolling. True
        // scrolls to the description's bottom edge, and false scrolls to the top.
        if (slow) {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, descField.getBottom());
                }
            }, 300);
        } else {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_BACKWARD);
                }
            }, 300);
        }
    }

    private void hideKeyboard() {
        // Uses the focused view's window token, and does nothing when no view has focus. Any
        // exception is ignored, such as a missing activity after the fragment detaches.
        try {
            Activity view = getActivity();
            View v = view.getCurrentFocus();

            if (v != null) {
                Context context = getContext();
                InputMethodManager imm = (InputMethodManager) view.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            }

        } catch (Exception e) {
        }
    }
}
