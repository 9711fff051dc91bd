/*
 * Shows a screen, opened with a phone number, that offers two actions. newInstance stores the
 * number in the arguments. Try again reads it back, shows a PhNumberFragment with it in "create"
 * mode and dismisses this fragment with a delay. The underlined link opens the URL from AppConfig
 * in another app. The soft keyboard is kept hidden while this dialog is up.
 */
package tv.accedo.astro.onboarding;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.service.config.AppConfig;

public class NonXLPhoneFragment extends RegisterDialogFragment {

    @BindView(R.id.xl_customer)
    CustomTextView xlCustomer;

    @BindView(R.id.title)
    CustomTextView title;

    @BindView(R.id.tryAgain)
    CustomTextView tryAgain;

    public static NonXLPhoneFragment newInstance(String phNumber) {
        NonXLPhoneFragment nonXLPhoneFragment = new NonXLPhoneFragment();
        Bundle bundle = new Bundle();
        // The "phNumber" key must match the one read in tryAgain.
        bundle.putString("phNumber", phNumber);
        nonXLPhoneFragment.setArguments(bundle);
        return nonXLPhoneFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_non_xl_phone_number, viewGroup,false);
        ButterKnife.bind(this, view);

        title.applyLightFont();

        // Underlines the text so it reads as a link, matching its openLink click action.
        xlCustomer.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Keeps the keyboard hidden for this dialog's window even when a view gains focus.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @OnClick(R.id.tryAgain)
    public void tryAgain() {
        PhNumberFragment phNumberFragment = PhNumberFragment.newInstance(getArguments().getString("phNumber"),
                "create");
        // The next fragment is shown before this one is dismissed via dismissDelayed, inherited
        // from RegisterDialogFragment.
        phNumberFragment.show(getFragmentManager(),null);
        dismissDelayed(this);
    }

    @OnClick(R.id.xl_customer)
    public void openLink() {
        Uri uri = Uri.parse(AppConfig.getInstance().getBecomeXlUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no app can open the URL, the exception is only logged and the tap has no visible
        // effect.
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
