/*
 * A non-cancelable, title-less DialogFragment that covers the screen with the loading_bar layout,
 * on a transparent or black background chosen at creation.
 */
package tv.accedo.astro.common.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tribe.mytribe.R;

public class LoadingDialogFragment extends DialogFragment {
    /**
     * The framework needs this public no-argument constructor to recreate the fragment; use
     * newInstance to pass the background choice.
     */
    public LoadingDialogFragment() {
    }

    /**
     * The background choice goes into the fragment arguments rather than a field, so it is still
     * there when the framework recreates the fragment through the empty constructor.
     */
    public static LoadingDialogFragment newInstance(boolean isBlack) {
        LoadingDialogFragment f = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_black_bg", isBlack);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
        // Back presses and outside touches do not close it, so it stays until code dismisses it,
        // for example DialogHelper.hideFullScreenLoading.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.loading_bar, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stretches the window to the full screen with a transparent (or, if requested, black) background, so only the
        // loading_bar content is visible. The dialog already exists when onViewCreated runs.
        Window window = getDialog().getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Missing arguments mean a transparent background.
        boolean isBlack = getArguments() != null && getArguments().getBoolean("is_black_bg", false);
        window.setBackgroundDrawable(isBlack ? new ColorDrawable(Color.BLACK)
                : new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.transparent)));
    }
}
