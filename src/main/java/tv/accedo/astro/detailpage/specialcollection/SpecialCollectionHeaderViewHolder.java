/*
 * Shows the header of a special collection: hero image, title, description, a trailer button and
 * an "available until" line ending with the offer end date. ButterKnife binds the annotated views
 * in the constructor. Trailer clicks go to whatever WatchTrailerListener setListener last stored,
 * and clicks before that are ignored. showTrailerLoading toggles the progress bar separately from
 * setItem.
 */
package tv.accedo.astro.detailpage.specialcollection;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.accedo.astro.common.decoration.BaseViewHolder;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.service.config.CmsService;

public class SpecialCollectionHeaderViewHolder extends BaseViewHolder<Product> {

    @BindView(R.id.hero_img)
    SimpleDraweeView heroImage;
    @BindView(R.id.desc_text)
    TextView description;

    @BindView(R.id.header_text)
    TextView headerTextView;

    @BindView(R.id.available_time_text)
    CustomTextView availableTimeText;

    @BindView(R.id.detail_watch_trailer)
    CustomTextView watchTrailer;

    @BindView(R.id.trailer_layout)
    View trailerButtonLayout;

    @BindView(R.id.trailer_loading_bar)
    ProgressBar mTrailerLoadingBar;

    private Context context;
    private WatchTrailerListener listener;

    public SpecialCollectionHeaderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.context = itemView.getContext();
        // Field initializers run after super() and before the rest of the constructor, so
        // watchTrailerClickListener is already set here even though it is declared further down.
        watchTrailer.setOnClickListener(watchTrailerClickListener);
    }

    /**
     * Reads listener at click time, so setListener may be called before or after binding and may
     * swap the listener later.
     */
    private View.OnClickListener watchTrailerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onWatchTrailer();
            }
        }
    };

    @Override
    public void setItem(Product product) {
        heroImage.setImageURI(Uri.parse(product.getFirstImageUrl()));
        headerTextView.setText(product.getTitle());

        description.setText(product.getDescription());

        // The trailer area is set explicitly in both branches, so a recycled header never keeps
        // the visibility from an earlier product.
        if(!product.getAstro$hasPreview()){
            trailerButtonLayout.setVisibility(View.GONE);
        }else{
            trailerButtonLayout.setVisibility(View.VISIBLE);
        }

        // Locale.US keeps month names in English whatever the device language. The pattern gives
        // the day without padding, the full month name and a four-digit year.
        DateFormat targetFormat = new SimpleDateFormat("d MMMM yyyy", Locale.US);
        // The resource string is used as a lookup key in CmsService, and the returned text becomes
        // the label.
        String availableUntil = CmsService.getInstance().getString(context.getResources().getString(R.string.txtAvailableUntil));
        // Only the date part after the label is drawn in white
        SpannableStringBuilder str = new SpannableStringBuilder(availableUntil + " " + targetFormat.format(new Date(product.getOfferEndDate())));
        // The span starts at the label's length, so it covers the separating space and the date.
        // For example, a 15-character label gives a span from 15 to the end.
        // SPAN_EXCLUSIVE_INCLUSIVE would also colour text appended at the end.
        str.setSpan(new ForegroundColorSpan(Color.WHITE), availableUntil.length(), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // SPANNABLE keeps the colour span in the TextView's buffer.
        availableTimeText.setText(str, TextView.BufferType.SPANNABLE);

    }

    public void showTrailerLoading(boolean showLoading) {
        mTrailerLoadingBar.setVisibility(showLoading ? View.VISIBLE : View.GONE);
    }

    public void setListener(WatchTrailerListener listener) {
        this.listener = listener;
     }
}
