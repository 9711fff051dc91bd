/*
 * Shows the error page for an ErrorType. NETWORK and MAINTENANCE get a fixed image and hard-coded
 * texts: English when the default language code is exactly "en", the other language otherwise.
 * Every other type binds its own image and string resources through the host's translation
 * service. The button handlers then act by type, either relaunching through the host or opening
 * store, about, outlet or support URLs from AppConfig. The fragment must be hosted in an
 * ErrorActivity, because translation and relaunching cast the context to it, and it must be
 * created by newInstance so that its arguments exist.
 */
package tv.accedo.astro.common.error;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import dagger.Lazy;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.repository.LogRepository2;
import tv.accedo.astro.service.interfaces.StringLookup;
import tv.accedo.astro.service.config.AppConfig;

public class ErrorFragment extends Fragment {

    public static final String ARG_ERROR_TYPE = "tv.accedo.astro.common.error.ErrorFragment.ARG_ERROR_TYPE";
    public static final String ARG_ERROR_DESCRIPTION = "tv.accedo.astro.common.error.ErrorFragment.ARG_ERROR_DESCRIPTION";
    @BindView(R.id.error_title)
    CustomTextView errorTitle;
    @BindView(R.id.error_desc)
    CustomTextView errorDesc;
    @BindView(R.id.action_button)
    CustomTextView actionButton;
    @BindView(R.id.support_button)
    CustomTextView supportButton;
    @BindView(R.id.error_img)
    SimpleDraweeView bannerImage;
    @BindView(R.id.having_problem_text)
    CustomTextView problemSigningText;
    @BindView(R.id.reload_subscription_button)
    CustomTextView relaodSubscription;
    @BindView(R.id.already_subsribed_txt)
    CustomTextView alreadySubscribedTxt;

    /**
     * Set in onCreateView and used by translate and by the click handlers, so none of them may run
     * before the view is created.
     */
    Context context;

    private ErrorType errorType;

    /**
     * Never null after onCreate: getString with a default returns "" both when the key is missing
     * and when newInstance stored a null.
     */
    private String errorDescription;

    /**
     * Injected in onCreateView; the first get() call, made when onViewCreated tracks the error,
     * builds the repository.
     */
    protected Lazy<LogRepository2> logRepository;

    public static ErrorFragment newInstance(ErrorType errorType, String errorDescription) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_ERROR_TYPE, errorType);
        args.putString(ARG_ERROR_DESCRIPTION, errorDescription);
        ErrorFragment fragment = new ErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was built by newInstance; otherwise this
        // line throws NullPointerException.
        errorType = (ErrorType) getArguments().getSerializable(ARG_ERROR_TYPE);
        errorDescription = getArguments().getString(ARG_ERROR_DESCRIPTION, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection has to happen before onViewCreated, which reads logRepository.
        injectDependencies();
        View rootView = inflater.inflate(R.layout.fragment_network_error, container, false);
        ButterKnife.bind(this, rootView);
        context = getActivity();
        // These two labels are set for every type first; the network and maintenance branches then
        // overwrite them with their hard-coded texts.
        supportButton.setText(translate(context.getResources().getString(R.string.btn_customer_support)));
        problemSigningText.setText(translate(context.getResources().getString(R.string.txt_logon_problem)));
        // The network and maintenance pages ignore the type's resources and the description
        // argument. Every other type goes through bindErrorType.
        if (errorType == ErrorType.NETWORK) {
            showNetworkError();
        } else if (errorType == ErrorType.MAINTENANCE) {
            showMaintenanceError();
        } else {
            bindErrorType(errorType);
        }
        return rootView;
    }

    protected void injectDependencies() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = "";
        if (errorTitle != null) {
            // Read from the view after onCreateView has filled it, so tracking records the title
            // actually shown, whether translated or hard-coded.
            title = errorTitle.getText().toString();
        }
        GtmUtils.trackError(title, errorDescription, logRepository.get());
    }

    private String translate(String message) {
        // The argument is already-resolved resource text that the host's translation service maps.
        // Outside an ErrorActivity, the cast throws ClassCastException.
        StringLookup service = ((ErrorActivity) context).translationService.get();
        return service.translate(message);

    }

    @OnClick(R.id.action_button)
    void refreshButton(View v) {
        // The event is sent before the type's action and is labelled with the button's current
        // text, e.g. "Refresh" on the network page.
        GtmEvent.builder().userAction().eventAction("Solution Button").eventLabel(((TextView) v).getText().toString()).send();
        // OFFNET_PAGE and AUTH_TOKEN_FAILED clear the session before relaunching, while NETWORK
        // relaunches and keeps it. UPDATE, OUTSIDE_REGION, ROOTED and the two subscription types
        // open AppConfig URLs. Any other type only sends the event.
        if (errorType == ErrorType.OFFNET_PAGE || errorType == ErrorType.AUTH_TOKEN_FAILED) {
            ((ErrorActivity) context).clearSessionAndRestart();
        } else if (errorType == ErrorType.NETWORK) {
            ((ErrorActivity) context).restartApp();
        } else if (errorType == ErrorType.UPDATE) {
            openUri(Uri.parse(AppConfig.getInstance().getStoreUrl()));
        } else if (errorType == ErrorType.OUTSIDE_REGION || errorType == ErrorType.ROOTED) {
            openUri(Uri.parse(AppConfig.getInstance().getAboutTribeUrl()));
        } else if (errorType == ErrorType.XL_EXPIRED || errorType == ErrorType.NOT_AUTHENTICATED) {
            String url = AppConfig.getInstance().getFindOutletUrl();
            // The outlet page opens only when a URL is configured; with an empty value the button
            // does nothing beyond the event.
            if (!url.equals("")) {
                url = AppConfig.getInstance().getFindOutletUrl();
                openUri(Uri.parse(url));
            }
        } else if (errorType == ErrorType.MAINTENANCE) {
            // Maintenance links to a fixed external page, not a configured URL.
            openUri(Uri.parse("https://www.facebook.com/Streamly/"));
        }


    }

    @OnClick(R.id.support_button)
    void supportButton(View v) {
        String lang = new LanguageManager(getActivity()).getDefaultLanguageCode();
        String customerSupport;
        // NETWORK always uses the fixed help template. Other types use the configured support URL
        // and fall back to the same template when that URL is null or empty.
        if (errorType == ErrorType.NETWORK) {
            customerSupport = "http://www.help-portal.example/{lang}/support";
        } else {
            customerSupport = AppConfig.getInstance().getCustomerSupportUrl();
        }
        if (customerSupport == null || customerSupport.equals("")) {
            customerSupport = "http://www.help-portal.example/{lang}/support";
        }
        // Fills the language placeholder; with code "en", for example, the template becomes the
        // support page under /en/.
        customerSupport = customerSupport.replace("{lang}", lang);
        openUri(Uri.parse(customerSupport));
        // Tracked after the view intent is sent, with the current title in the screen name.
        GtmEvent.builder().screenName("Error Page | " + (errorTitle != null ? errorTitle.getText().toString() : "")).eventCategory("Error Page").userAction().eventAction("Customer Support").eventLabel("Customer Support").send();
    }

    /**
     * The button is only made visible for XL_EXPIRED and NOT_AUTHENTICATED, and it relaunches the
     * app while keeping the current session.
     */
    @OnClick(R.id.reload_subscription_button)
    void relaodSubscription(View v) {
        ((ErrorActivity) context).restartApp();
    }


    private void showNetworkError() {
        // Builds a res: URI whose path is the drawable's numeric id, the form the drawee view uses
        // to load local resources.
        Uri imageUri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.err_internet))
                .build();
        bannerImage.setImageURI(imageUri);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.refresh_icon, 0, 0, 0);
        String lang = new LanguageManager(getActivity()).getDefaultLanguageCode();
        // Only the exact code "en" selects the English texts; any other code gets the other
        // language. The action label "Refresh" is not translated.
        String title = lang.equals("en") ? "Oh no, it’s a tragedy!" : "Oh tidak, ini adalah tragedi!";
        String description = lang.equals("en") ? "There was something wrong with your connection.\nTry reconnecting your data network or clicking on the Refresh button below." : "Ada yang salah pada jaringan Anda.\nCoba koneksikan ulang jaringan Anda atau klik tombol Refresh di bawah ini.";
        String customerSupprt = lang.equals("en") ? "Customer Support" : "Dukungan";
        actionButton.setText("Refresh");
        errorTitle.setText(title);
        errorDesc.setText(description);
        supportButton.setText(customerSupprt);
        String problemSigning = lang.equals("en") ? "Having problems logging on?" : "Tidak bisa Log in?";
        problemSigningText.setText(problemSigning);

    }

    private void bindErrorType(ErrorType errorType) {
        ViewUtils.loadImage(bannerImage, errorType.getErrorImageId());
        // Each text is resolved from the type's resource id, then translated, and only then set.
        actionButton.setText(translate(context.getResources().getString(errorType.getActionButtonTextResId())));
        errorTitle.setText(translate(context.getResources().getString(errorType.getErrorTitleResId())));
        errorDesc.setText(translate(context.getResources().getString(errorType.getErrorDescResId())));
        // The reload button and the already-subscribed note are shown only for the two
        // subscription types. For every other type they keep the visibility set in the layout.
        if (errorType == ErrorType.XL_EXPIRED || errorType == ErrorType.NOT_AUTHENTICATED) {
            relaodSubscription.setVisibility(View.VISIBLE);
            relaodSubscription.setText(translate(context.getResources().getString(R.string.btn_refresh)));
            relaodSubscription.setCompoundDrawablesWithIntrinsicBounds(R.drawable.refresh_icon, 0, 0, 0);
            alreadySubscribedTxt.setVisibility(View.VISIBLE);
            alreadySubscribedTxt.setText(translate(context.getResources().getString(R.string.txtAlreadySubscribed)));

        }
    }

    private void showMaintenanceError() {
        Uri imageUri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.maintenance_image))
                .build();
        bannerImage.setImageURI(imageUri);
        String lang = new LanguageManager(getActivity()).getDefaultLanguageCode();
        String title = lang.equals("en") ? "We're getting ready for something new." : "Bersiaplah Untuk Sesuatu Yang Baru";
        String description = lang.equals("en") ? "Streamly is temporarily offline while we upgrade our systems. We’re sorry for the inconvenience, but we’ll be back soon! Please check our facebook page for the latest update." : "Mohon maaf, kami sedang melakukan pembaruan sistem untuk meningkatkan kualitas dan fitur-fitur baru yang lebih menarik. Silahkan cek di Facebook Streamly Indonesia untuk keterangan lebih lanjut.";
        String customerSupprt = lang.equals("en") ? "Customer Support" : "Dukungan";
        actionButton.setText("Streamly Facebook");
        // The action button gets its own background and horizontal padding taken from a dimension;
        // its vertical padding is set to zero.
        actionButton.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.fb_button_bg));
        int padding=(int)getResources().getDimension(R.dimen.maintenance_facebook_button_padding);
        actionButton.setPadding(padding,0,padding,0);
        errorTitle.setText(title);
        errorDesc.setText(description);
        supportButton.setText(customerSupprt);
        String problemSigning = lang.equals("en") ? "Having problems logging on?" : "Tidak bisa Log in?";
        problemSigningText.setText(problemSigning);

    }

    private void openUri(Uri uri) {
        // When no app can open the URI, the exception is printed and swallowed, so the tap has no
        // visible effect.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
