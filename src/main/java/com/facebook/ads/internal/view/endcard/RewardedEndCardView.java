/*
 * Builds a rewarded-ad end card: a RelativeLayout row holding an image with a title/description
 * view to its right, plus a call-to-action view that starts hidden and unattached.
 * applyOrientation must be called before the call-to-action can appear, because it is the only
 * place that adds clickView to this layout; showClickView then makes it visible. setInfo fills the
 * title, description and call-to-action text and URL from a BaseDialogFragment, and starts an
 * image load sized to the constructor's size. A top-to-bottom gradient drawable is set as the
 * background of the whole card.
 */
package com.facebook.ads.internal.view.endcard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.internal.adapters.model.AdData;
import com.facebook.ads.internal.adapters.model.BaseDialogFragment;
import com.facebook.ads.internal.util.common.CallbackProvider;
import com.facebook.ads.internal.util.common.ViewUtils;
import com.facebook.ads.internal.view.AdContainerView;
import com.facebook.ads.internal.view.component.AdImageView;
import com.facebook.ads.internal.view.component.CallToActionView;
import com.facebook.ads.internal.view.player.events.VideoEventType;

import java.util.HashMap;

public class RewardedEndCardView extends LinearLayout {

    /**
     * Pixel values converted from density-independent units through ViewUtils.DENSITY and
     * truncated by the int cast; at density 2.0, endMargin is 24 px and innerMargin is 32 px.
     */
    private static final int endMargin = (int) (12 * ViewUtils.DENSITY);
    private static final int innerMargin = (int) (16 * ViewUtils.DENSITY);

    private final ImageView imageView;
    private final com.facebook.ads.internal.view.component.AdTitleView actionView;
    private final RelativeLayout imageContainer;
    private final CallToActionView clickView;

    /**
     * Side length in pixels, used both for the image's layout size and for the decode size
     * requested in setInfo.
     */
    private final int imageSize;

    public RewardedEndCardView(Context context,
                               int size,
                               AdData adData,
                               com.facebook.ads.internal.tracking.ImpressionTracker impressionTracker,
                               AdContainerView.Listener clickListener,
                               boolean isNarrowLayout,
                               boolean isSquareImage,
                               com.facebook.ads.internal.lifecycle.AdActivityManager adActivityManager,
                               CallbackProvider callbackProvider) {
        super(context);
        imageSize = size;

        imageView = new AdImageView(context);
        ViewUtils.setBackgroundColor(imageView, 0);
        // The id must exist before the title's RIGHT_OF rule reads imageView.getId() below.
        ViewUtils.assignViewId(imageView);

        RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
        ivLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ivLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivLayoutParams.setMargins(0, 0, endMargin, 0);

        // With isSquareImage true the image is hidden, but the title's RIGHT_OF rule still names
        // it as the anchor.
        if (isSquareImage) {
            imageView.setVisibility(GONE);
        }

        actionView = new com.facebook.ads.internal.view.component.AdTitleView(context, adData, true,
                isNarrowLayout, true);
        actionView.setAlignment(Gravity.START);

        RelativeLayout.LayoutParams actionViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        actionViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // The click event value comes from the rewarded-video click event type, so clicks on this
        // view are reported under that type.
        clickView = new CallToActionView(context, true, false, VideoEventType.REWARDED_VIDEO_AD_CLICK.getValue(), adData,
                impressionTracker, clickListener, adActivityManager, callbackProvider);

        // The view is not attached at this point; applyOrientation adds it to this layout after
        // the image row.
        clickView.setVisibility(GONE);

        imageContainer = new RelativeLayout(context);
        ViewUtils.assignViewId(imageContainer);
        imageContainer.addView(imageView, ivLayoutParams);
        imageContainer.addView(actionView, actionViewLayoutParams);
        // Only the image/title row is a child of this layout until applyOrientation runs.
        addView(imageContainer, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x00000000, 0xff111111});
        gradientDrawable.setCornerRadius(0);
        ViewUtils.setBackgroundDrawable(this, gradientDrawable);
    }

    public void showClickView() {
        // This only changes visibility, so nothing appears unless applyOrientation has already
        // attached clickView.
        clickView.setVisibility(VISIBLE);
    }

    /**
     * Detaches clickView first so that a repeated call, for example on a configuration change,
     * re-adds a view that has no parent. Portrait stacks the card vertically with a full-width
     * button under the row and an innerMargin top gap. Any other orientation places the row and
     * button side by side, with an innerMargin left gap and the button aligned to the bottom.
     */
    public void applyOrientation(final int orientation) {
        ViewUtils.removeFromParent(clickView);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setOrientation(VERTICAL);
        } else {
            setOrientation(HORIZONTAL);
        }
        boolean isVertical = orientation == Configuration.ORIENTATION_PORTRAIT;
        LayoutParams contextParams = new LayoutParams(
                isVertical ? ViewGroup.LayoutParams.MATCH_PARENT : 0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // In horizontal mode the row has zero width and weight 1, so it takes all width the button
        // leaves. In vertical mode the weight gives the row any spare height instead, which pushes
        // the button toward the bottom.
        contextParams.weight = 1;
        LayoutParams clickViewParams = new LayoutParams(
                isVertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        clickViewParams.setMargins(
                isVertical ? 0 : innerMargin,
                isVertical ? innerMargin : 0,
                0, 0);
        clickViewParams.gravity = Gravity.BOTTOM;

        imageContainer.setLayoutParams(contextParams);
        // The button is added last, so it follows the row: below it in portrait and to its right
        // otherwise.
        addView(clickView, clickViewParams);
    }

    public void setInfo(BaseDialogFragment adInfo) {
        // The text and link come from the ad info passed in, and the call-to-action receives an
        // empty extra-parameter map.
        actionView.setTitleAndDescription(adInfo.getTextContent().getTitle(), adInfo.getTextContent().getDescription(), false, false);
        clickView.setCallToAction(adInfo.getCallToActionText(), adInfo.getCallToActionUrl(), new HashMap<>());
        // The image is requested at imageSize by imageSize, matching the view's layout size set in
        // the constructor.
        new com.facebook.ads.internal.view.images.ImageLoadTask(imageView)
                .withSize(imageSize, imageSize)
                .load(adInfo.getImage().getUrl());
    }
}
