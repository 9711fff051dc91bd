/*
 * Shows an error page that has only the ErrorType's image, plus three actions. Create account
 * looks up the MSISDN from the request header with the app's access token. It opens the
 * phone-number dialog when the lookup fails or returns nothing, and the account dialog otherwise.
 * Try again logs in and fetches authorization: a subscribed user refreshes the ErrorActivityXL
 * host, which notifies its listener and finishes, and anyone else gets the no-subscription dialog.
 * Both kinds of request are held in a CompositeSubscription that onDestroyView clears. Close
 * finishes the host together with any open player or channel screen.
 */
package tv.accedo.astro.common.error;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.channel.ChannelActivity;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.programs.CommonProgram;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FullScreenProgressView;
import tv.accedo.astro.onboarding.AccountFragment;
import tv.accedo.astro.onboarding.PhNumberFragment;
import tv.accedo.astro.onboarding.nosub.view.impl.NoSubscriptionFragment;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.repository.AuthRepository;

public class ErrorFragmentXL extends Fragment {

    @BindView(R.id.error_title)
    CustomTextView errorTitle;
    @BindView(R.id.error_desc)
    CustomTextView errorDesc;
    @BindView(R.id.create_account_button)
    CustomTextView createAccountButton;
    @BindView(R.id.try_button)
    CustomTextView tryButton;
    @BindView(R.id.error_img)
    SimpleDraweeView bannerImage;
    @BindView(R.id.feedback_layout)
    FullScreenProgressView progressView;
    @BindView(R.id.create_account_txt)
    CustomTextView createAccountTxt;


    Context context;

    private ErrorType errorType;
    // the create-account and retry requests, released with the view; a later answer is dropped
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public static ErrorFragmentXL newInstance(ErrorType errorType) {
        Bundle args = new Bundle();
        args.putSerializable(ErrorFragment.ARG_ERROR_TYPE, errorType);
        ErrorFragmentXL fragment = new ErrorFragmentXL();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the type under ErrorFragment's key, so this fragment needs the arguments that
        // newInstance sets.
        errorType = (ErrorType) getArguments().getSerializable(ErrorFragment.ARG_ERROR_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nonxl_offnet, container, false);
        ButterKnife.bind(this, rootView);
        context = getActivity();
        bindErrorType(errorType);
        return rootView;
    }


    private void bindErrorType(ErrorType errorType) {
        ViewUtils.loadImage(bannerImage, errorType.getErrorImageId());
    }

    @OnClick(R.id.create_account_button)
    public void createAccount() {
        // The access token is read when the button is tapped, and each tap adds another request to
        // the set.
        subscriptions.add(AuthRepository.getInstance().fetchMsisdnFromHeader(AuthRepository.getInstance().getAppAuthenticationToken2().getAccessToken())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure that comes with a throwable falls back to asking for the
                        // phone number in "create" mode.
                        if (e != null) {
                            PhNumberFragment.newInstance(null, "create").show(getFragmentManager(), null);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // The emitted value is cast to String, so anything other than a String or
                        // null throws ClassCastException. An answer after the view has gone opens
                        // nothing.
                        if (!isUnsubscribed()) {
                            handleAccountCheck((String) o);
                        }
                    }

                    public void handleAccountCheck(String ph_no) {
                        // A null MSISDN means no number was found, so the user is asked to enter
                        // one; the header lookup returns null when AppConstants.defaultEnabled is
                        // true. A number that was found goes straight to the account dialog, with
                        // empty arguments.
                        if (ph_no == null) {
                            PhNumberFragment.newInstance(null, "create").show(getFragmentManager(), null);
                        } else {
                            AccountFragment.newInstance("", "", true).show(getFragmentManager(), null);
                        }
                    }
                }));


    }

    @OnClick(R.id.try_button)
    public void tryAgain() {
        // Shown before the request starts, and hidden again in onError or when a result is
        // handled.
        progressView.show();
        subscriptions.add(AuthRepository.getInstance().loginAndFetchAuthorization()
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressView.hide();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The result is cast to AuthorizationToken, so any other non-null type
                        // throws ClassCastException.
                        if (!isUnsubscribed()) {
                            handleAuthorization((AuthorizationToken) o);
                        }
                    }

                    public void handleAuthorization(AuthorizationToken authorizationToken) {
                        progressView.hide();
                        // A null token counts as not subscribed. A subscribed user triggers
                        // onRefresh only when the host is an ErrorActivityXL; under any other
                        // host, nothing happens.
                        if (authorizationToken != null && authorizationToken.isTribeUserSubscribed()) {
                            if (getActivity() instanceof ErrorActivityXL) {
                                ((ErrorActivityXL) getActivity()).onRefresh();
                            }
                        } else {
                            NoSubscriptionFragment.newInstance((CommonProgram) null).show(getFragmentManager(), "noSubscriptionFragment");
                        }
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        // Unlike unsubscribe, clear unsubscribes the pending requests but leaves the set usable,
        // so a re-created view can add new ones.
        subscriptions.clear();
        super.onDestroyView();
    }

    @OnClick(R.id.close_btn_qr)
    public void close() {
        // getActivity is null once the fragment is detached. Besides the host, any player or
        // channel instance still held in its static field is finished as well.
        if (getActivity() != null) {
            getActivity().finish();
            if (PlayerActivity.instance!=null){
                PlayerActivity.instance.finish();
            }
            if(ChannelActivity.current!=null){
                ChannelActivity.current.finish();
            }
        }
    }
}
