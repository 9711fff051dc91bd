/*
 * Loading dialog that shows a progress wheel and closes itself 30 seconds after its view is
 * created. The Timer fires on its own thread, the Handler moves the dismissal onto the main
 * thread, and onDestroyView cancels the timer so a dialog that closed earlier is not dismissed
 * again.
 */
package tv.accedo.astro.chromecast;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tribe.mytribe.R;

import java.util.Timer;
import java.util.TimerTask;

import tv.accedo.astro.common.utils.LoadingDialogFragment;

public class ProgressDialogFragment extends LoadingDialogFragment {

    @BindView(R.id.progress_wheel)
    ProgressBar loadingIndicator;

    private Timer dismissTimer;
    private TimerTask dismissTask;

    /* Runs the timer callback on the main thread */
    private final Handler handler = new Handler();

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_loading, container, true);
        ButterKnife.bind(this, view);

        dismissTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // dismissAllowingStateLoss lets the dismissal run even after the host
                            // has saved its state; any other failure is ignored.
                            dismissAllowingStateLoss();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        dismissTimer = new Timer();
        // Dismiss the dialog after 30 seconds
        dismissTimer.schedule(dismissTask, 30000);

        return view;
    }

    @Override
    public void onDestroyView() {
        // dismissTimer is only set in onCreateView, so this relies on that method having run.
        dismissTimer.cancel();
        super.onDestroyView();
    }
}
