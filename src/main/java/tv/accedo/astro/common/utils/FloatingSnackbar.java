/*
 * Shows a snackbar through WindowManager in three asynchronous steps. show() adds an empty
 * toast-type FrameLayout window. Once that window attaches, its token lets a themed
 * CoordinatorLayout be added as a panel window. Once the panel attaches, buildSnackbar creates,
 * styles and shows the Snackbar inside it, and the dismiss callback removes both windows again.
 * setAction must be called before show, because the action is read only when the snackbar is
 * finally built.
 */
package tv.accedo.astro.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.IBinder;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tribe.mytribe.R;

// Shows a snackbar in its own window, on top of whatever is currently displayed
public class FloatingSnackbar {

    private final Context context;
    private final WindowManager windowManager;

    /**
     * Optional listener that receives the shown and dismissed events forwarded by the inner
     * callback; null means none.
     */
    private Snackbar.Callback callback;
    private Snackbar snackbar;
    private PendingAction pendingAction;
    private final CharSequence message;
    private final int duration;

    public static FloatingSnackbar create(Context context, CharSequence message, int duration) {
        return new FloatingSnackbar(context, message, duration);
    }

    private FloatingSnackbar(Context context, CharSequence message, int duration) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.message = message;
        this.duration = duration;
    }

    public void show() {
        // This top-level window carries no token; it exists only to obtain one for the panel
        // window added later.
        final WindowManager.LayoutParams dummyParams = createLayoutParams(WindowManager.LayoutParams.TYPE_TOAST, null);

        // If the window manager refuses the window, the exception is swallowed and nothing is
        // shown, with no callback.
        try {
            //add empty frame window
            windowManager.addView(new FrameLayout(context) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    //add coordinator layer
                    addCoordinatorLayer(this);
                }
            }, dummyParams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Until the coordinator has attached, snackbar is still null and this call does nothing.
     */
    public void dismiss() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    private void addCoordinatorLayer(final FrameLayout layer) {
        // Wrapping the context in AppTheme gives the snackbar views a theme to inflate with, since
        // the context passed in may carry none.
        CoordinatorLayout coordinatorLayout = new CoordinatorLayout(new ContextThemeWrapper(context, R.style.AppTheme)) {
            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();
                buildSnackbar(layer, this);
            }
        };
        // A panel window needs a parent token. The frame's token exists only after the frame is
        // attached, which is why this runs from onAttachedToWindow.
        WindowManager.LayoutParams compatParams = createLayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, layer.getWindowToken());
        windowManager.addView(coordinatorLayout, compatParams);
    }

    private void buildSnackbar(final View view, final CoordinatorLayout coordinator) {
        snackbar = Snackbar.make(coordinator, message, duration);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setMaxLines(5);
        textView.setTextSize(13);
        textView.setTextColor(Color.WHITE);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbarLayout.getLayoutParams();
        // Margins and padding are raw pixel values: 15 on left, right and bottom, with padding of
        // left 10, top 21, right 21 and bottom 10.
        params.setMargins(15, 0, 15, 15);

        TextView textViewAction = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
        // Colour 0 is fully transparent, which removes the action button's background.
        textViewAction.setBackgroundColor(0);
        textViewAction.setTextSize(13);
        textViewAction.setTypeface(Typeface.DEFAULT_BOLD);
        textViewAction.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10,21,21,10);

        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // Both windows are removed only while both are still attached, so a repeated
                // dismissal removes nothing twice. The panel goes first, before the frame whose
                // token it uses.
                if ((coordinator.getParent() != null) && (view.getParent() != null)) {
                    windowManager.removeView(coordinator);
                    windowManager.removeView(view);
                }

                if (callback != null) {
                    callback.onDismissed(snackbar, event);
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
                if (callback != null) {
                    callback.onShown(snackbar);
                }
            }
        });

        // The action is applied here, not in setAction, because the Snackbar object does not exist
        // until this point.
        if (pendingAction != null) {
            snackbar.setAction(pendingAction.message, pendingAction.listener);
        }
        snackbar.show();
    }

    private WindowManager.LayoutParams createLayoutParams(int type, IBinder windowToken) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Layout direction 0 means left-to-right when resolving the relative gravity.
        params.gravity = GravityCompat.getAbsoluteGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0);
        params.type = type;
        // Because the window is neither touch modal nor focusable, touches outside the snackbar
        // and key input still reach the windows below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.token = windowToken;
        return params;
    }

    void setAction(CharSequence message, View.OnClickListener listener) {
        pendingAction = new PendingAction(message, listener);
    }

    private static class PendingAction {
        private final CharSequence message;
        private final View.OnClickListener listener;

        PendingAction(CharSequence message, View.OnClickListener listener) {
            this.message = message;
            this.listener = listener;
        }
    }
}
