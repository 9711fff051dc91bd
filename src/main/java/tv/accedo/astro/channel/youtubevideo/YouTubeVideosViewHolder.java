/*
 * Row view of the YouTube video list. Binding fills the title, playing label, thumbnail and shade
 * views, and setItem redraws them for a video. The thumbnail is reloaded only when the row moves
 * to a different video id. The playing label's visibility follows the holder's selected state.
 */
package tv.accedo.astro.channel.youtubevideo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.decoration.ItemViewHolder;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.service.interfaces.StringLookup;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class YouTubeVideosViewHolder extends ItemViewHolder<YouTubeItem> {

    @BindView(R.id.currentTitle)
    TextView currentTitleView;
    @BindView(R.id.showOrPlaying)
    CustomTextView showOrPlayingView;
    @BindView(R.id.youtubeImg)
    SimpleDraweeView imageView;
    @BindView(R.id.youtubeImg_shade)
    SimpleDraweeView imageViewShade;

    private Context context;
    private StringLookup countryService;

    public YouTubeVideosViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        LanguageManager languageManager = new LanguageManager(itemView.getContext());
        // The string provider is built for the language code from LanguageManager when the row is
        // created.
        countryService = new LocalizedStringProvider(languageManager.getLanguageOption().getCode());
        this.context = itemView.getContext();
    }

    @Override
    public void setItem(YouTubeItem item) {
        // Reads the previously bound item, because super.setItem has not yet stored the new one.
        final String itemId = getItem() != null ? getItem().getId() : null;
        // Skips the thumbnail load when the same video is rebound, so refreshing the selection
        // does not reload the image. item.getId() must be non-null.
        if (!item.getId().equals(itemId)) {
            if (item.getImg() != null) {
                imageView.setImageURI(item.getImg());
            } else {
                // When the item has no image, an empty string is passed instead of null.
                imageView.setImageURI("");
            }
        }


        currentTitleView.setText(item.getTitle());
        if (isSelected()) {
            showOrPlayingView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so rows keep the same layout
            // whether or not they are selected.
            showOrPlayingView.setVisibility(View.INVISIBLE);
        }
        imageViewShade.setVisibility(View.GONE);
        currentTitleView.setTextColor(getColor2(R.color.white));

        getItemView().setBackground(getResources().getDrawable(R.drawable.vod_round_corner_bg));
        // Stored last, so the image check above compares against the previous video; clicks and
        // selection report this item.
        super.setItem(item);
    }
}
