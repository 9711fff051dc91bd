/*
 * Builds a full-window blurred backdrop behind a DialogFragment. showBlurredBackground adds a
 * FrameLayout to the activity's decor view, puts an ImageView and a colored overlay View inside
 * it, and fills the image from the visible window area. show and dismiss pass the overlay and the
 * image to b.a with 0.0 and 1.0 in opposite order. showBlurredBackground must run before show or
 * dismiss, because those two use the views it creates. dismiss detaches the container from the
 * decor view in the Runnable it hands to its last call.
 */
package tv.accedo.astro.onboarding;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.c.a.a.a.a_2;
import com.c.a.a.a.b;
import com.tribe.mytribe.R;

public class BackgroundBlurHelper {

    private final DialogFragment fragment;
    /**
     * Holds a color resource id, not a packed color, because showBlurredBackground resolves it
     * with ContextCompat.getColor; setOverlayColor must therefore be given an R.color id.
     */
    private int overlayColor;
    private ImageView blurImage;
    private View overlayView;
    private ViewGroup rootView;
    private ViewGroup blurContainer;

    public BackgroundBlurHelper(DialogFragment fragment) {
        this.fragment = fragment;
        this.overlayColor = R.color.transparent;
    }

    public void setOverlayColor(int color) {
        this.overlayColor = color;
    }

    public void setupDialogStyle() {
        // Style 0 is DialogFragment.STYLE_NORMAL, and the translucent, title-less theme leaves the
        // activity visible behind the dialog. DialogFragment applies this only if it is called
        // before its dialog is created.
        fragment.setStyle(0, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public void showBlurredBackground() {
        final Rect rect = new Rect();
        rootView = (ViewGroup) fragment.getActivity().getWindow().getDecorView();
        rootView.getWindowVisibleDisplayFrame(rect);
        blurContainer = new FrameLayout(fragment.getActivity());
        if (b.a()) {
            blurContainer = new FrameLayout(fragment.getActivity());
            // Sizes the container to the visible frame and offsets it by the frame's origin. For
            // example, a frame of (0,63)-(1080,1920) gives 1080x1857 with a 63px top margin. The
            // other branch applies the offset through padding instead.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.right - rect.left,
                    rect.bottom - rect.top);
            params.setMargins(rect.left, rect.top, 0, 0);
            blurContainer.setLayoutParams(params);
        } else {
            blurContainer.setPadding(rect.left, rect.top, 0, 0);
        }
        overlayView = new View(fragment.getActivity());
        overlayView.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), overlayColor));
        b.a(overlayView, 0.0F);
        blurImage = new ImageView(fragment.getActivity());
        b.a(blurImage, 0.0F);
        // A FrameLayout draws its children in the order they were added, so the overlay added
        // second sits on top of the blurred image.
        blurContainer.addView(blurImage);
        blurContainer.addView(overlayView);
        rootView.addView(blurContainer);
        // Capture the visible window area and blur it as the dialog background
        Bitmap loBmp = b.a(rootView, rect.right, rect.bottom, rect.left, rect.top, 3);
        Bitmap bmpBlur = a_2.a(fragment.getActivity(), loBmp);
        blurImage.setImageBitmap(bmpBlur);
        // Only the captured bitmap is recycled here; the blurred bitmap stays in use by blurImage.
        loBmp.recycle();
    }

    public void show() {
        animateIn();
    }

    public void dismiss() {
        animateOut();
    }

    private void animateIn() {
        b.a(overlayView, 0.0F, 1.0F, 5, null);
        b.a(blurImage, 0.0F, 1.0F, 5, null);
    }

    private void animateOut() {
        b.a(overlayView, 1.0F, 0.0F, 5, null);
        b.a(blurImage, 1.0F, 0.0F, 5, new Runnable() {
            @Override
            public void run() {
                rootView.removeView(blurContainer);
            }
        });
    }


}
