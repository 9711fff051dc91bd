/*
 * Binds one channel row of a list: the constructor wires the views through ButterKnife and builds
 * a translator for the current language, then setItem fills image, program titles, next-program
 * label, progress and tier styling from a ChannelItem. The item is stored through super.setItem
 * only at the end of setItem, so getItem() inside setItem still returns the previously bound
 * channel. That lets the image reload be skipped when a recycled holder is bound to the same
 * channel again.
 */
package tv.accedo.astro.channel;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.decoration.ItemViewHolder;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.SimpleProgressView;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.service.interfaces.StringLookup;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class ChannelViewHolder extends ItemViewHolder<ChannelItem> {
    @BindView(R.id.channelImg) SimpleDraweeView imageView;
    @BindView(R.id.channelImg_shade) SimpleDraweeView imageViewShade;
    @BindView(R.id.showOrPlaying) CustomTextView showOrPlayingView;
    @BindView(R.id.currentTitle) TextView currentTitleView;
    @BindView(R.id.nextAtTime) CustomTextView nextAtTimeView;
    @BindView(R.id.nextProgramTitle) TextView nextProgramTitle;
    @BindView(R.id.progress) SimpleProgressView progressView;
    @BindView(R.id.content_tier_label) CustomTextView contentTierLabel;

    /**
     * Taken from the row view so loadString and the string lookups work without a caller passing a
     * context.
     */
    private Context context;

    /**
     * Created once per holder from the language option read at construction, so a language change
     * is only picked up by holders created afterwards.
     */
    private StringLookup translator;

    public ChannelViewHolder(final View view) {
        super(view);
        // Must run before any bound field is used; it fills the @BindView fields through
        // ChannelViewHolder_ViewBinding.
        ButterKnife.bind(this, view);

        LanguageManager languageManager = new LanguageManager(view.getContext());
        translator = new LocalizedStringProvider(languageManager.getLanguageOption().getCode());
        context = view.getContext();
    }

    @Override public void setItem(final ChannelItem item) {
        Uri currentImageUri = null;


        // Only reload the image when the holder is bound to a different channel
        ChannelItem currentItem = getItem();
        // On the first bind getItem() is null, so the id is compared with null, the comparison
        // fails and the image is always loaded.
        if (!item.getChannelId().equals(currentItem != null ? currentItem.getChannelId() : null)) {
            if (item.getImageUri() != null) {
                currentImageUri = item.getImageUri();
                // The tag holds the last loaded URI, so two channels sharing an image URI do not
                // trigger a second load.
                if (!currentImageUri.equals(imageView.getTag())) {
                    imageView.setImageURI(currentImageUri);
                    imageView.setTag(currentImageUri);
                }
            } else {
                // Clearing the tag to null makes the next non-null URI compare unequal and load.
                imageView.setImageURI("");
                imageView.setTag(null);
            }
        }

        currentTitleView.setText(item.getCurrentProgramTitle());

        if (!item.hasNextProgram()) {
            nextAtTimeView.setTranslatedTextId(loadString(R.string.notAvailable));
        } else {
            // YouTube channels show a fixed label instead of a scheduled time.
            if(item.getChannelSourceType() == ChannelSourceType.YOUTUBE){
                nextAtTimeView.setText("YouTube Live");
            }else{
                // The localized template's "{time}" is replaced with the next program time, so a
                // template "Next at {time}" with "20:00" becomes "Next at 20:00 : ".
                String nextAt =
                        translator.translate(context.getString(R.string.nextAt)).replace("{time}", item.getNextProgramTime())
                                + " : ";
                nextAtTimeView.setText(nextAt);
            }

        }

        nextProgramTitle.setText(item.getNextProgramTitle());

        // The "currently playing" styling needs both the row selection and provider tiers; a
        // selected row without tiers keeps the normal styling.
        if (isSelected() && item.hasProviderTiers()) {
            showOrPlayingView.setTranslatedTextId(loadString(R.string.currentlyPlaying));
            showOrPlayingView.setTextColor(getColor2(R.color.channel_text_playing_color));
            progressView.setProgressColor(getColor2(R.color.progress_playing_color));
        } else {
            showOrPlayingView.setTranslatedTextId(loadString(R.string.txtNowShowing));
            showOrPlayingView.setTextColor(getColor2(R.color.channel_text_color));
            progressView.setProgressColor(getColor2(R.color.progress_color));
        }

        if (item.hasCurrentProgram()) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(item.getCurrentProgramProgress());
        } else {
            progressView.setVisibility(View.INVISIBLE);

            // Runs after the label chosen above, so a channel with no current program shows "not
            // available" even when selected. INVISIBLE keeps the progress bar's layout space.
            showOrPlayingView.setTranslatedTextId(loadString(R.string.notAvailable));
        }

        ViewUtils.bindTierBadge(item.getDisplayTier(), contentTierLabel, true);

        // Channels without provider tiers are drawn shaded: overlay visible, dimmed title and
        // shaded background.
        if(!item.hasProviderTiers()){
            imageViewShade.setVisibility(View.VISIBLE);
            currentTitleView.setTextColor(getColor2(R.color.shaded_title));
            getItemView().setBackground(getResources().getDrawable(R.drawable.vod_round_corner_bg_shaded));
        } else {
            imageViewShade.setVisibility(View.GONE);
            currentTitleView.setTextColor(getColor2(R.color.white));
            getItemView().setBackground(getResources().getDrawable(R.drawable.vod_round_corner_bg));
        }
        // Stored last, so the image check above compares against the previous channel; clicks
        // and selection report this item.
        super.setItem(item);
    }

    /**
     * Returns the raw resource string, which setTranslatedTextId receives in place of a resource
     * id.
     */
    private String loadString(final int id) {
        return context.getString(id);
    }
}
