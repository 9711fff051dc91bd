/*
 * Binds one program to a listing row. The row shows the title, the first comma-separated genre
 * tag, a thumbnail, a "new" label and a tier badge, styled shaded or normal by entitlement. The
 * views are filled in by field binding from the row layout, and the anchor view is handed to the
 * base holder through getAnchorView. setItem compares the incoming guid with the one the row
 * showed last and reloads the thumbnail only when they differ. It also uses the holder's position
 * value as the day threshold for the "new" label.
 */
package tv.accedo.astro.programslisting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.util.Date;

import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class ProgramListingItemHolder extends BaseProgramListingItemHolder {

    @BindView(R.id.item_genre)
    TextView itemGenre;
    @BindView(R.id.item_title)
    TextView itemTitle;
    @BindView(R.id.item_thumbnail)
    SimpleDraweeView thumbnail;
    @BindView(R.id.item_thumbnail_shade)
    SimpleDraweeView thumbnailShade;
    @BindView(R.id.anchor_view)
    View anchor;
    @BindView(R.id.new_label)
    View newButton;
    @BindView(R.id.content_tier_label)
    CustomTextView contentTierLabel;
    @BindView(R.id.program_item_bg)
    ViewGroup programItemBg;
    public ProgramListingItemHolder(View itemView, OnProgramItemListener onProgramItemListener, OptionMenuItem[] optionMenuItems, LocalizedStringProvider localizationProvider, int position) {
        super(itemView, onProgramItemListener, optionMenuItems, localizationProvider, position);
        setClickable(false);
    }

    @Override
    public void setItem(BaseProgram item) {
        // Captured before super.setItem binds the new item, so the check below compares
        // against the program this row showed last. It is null on first bind, so the image is
        // always loaded then.
        String previousId = null;
        if (getItem() != null) {
            previousId = getItem().getGuid();
        }
        super.setItem(item);
        getItemView2().setVisibility(View.VISIBLE);
        itemTitle.setText(item.getTitle());
        // Only the first tag is shown. Example: "Drama,Comedy" shows "Drama", and a string without
        // a comma shows whole.
        itemGenre.setText(item.getGenreTags().split(",")[0]);

        if (!item.getGuid().equals(previousId)) {
            if (item.getDefaultThumnailUri() != null) {
                // Requests an image resized to the thumbnail view's current width.
                thumbnail.setImageURI(item.getResizedThumbnail(thumbnail.getWidth()));
            } else {
                // Clears the image so a row reused for another program does not keep that
                // program's thumbnail.
                thumbnail.setImageURI("");
            }
        }

        Date date = new Date(item.getAddedDate());
        // Age in whole days comes from integer division of the millisecond difference by
        // 86,400,000, and the label hides once that age exceeds position. Example: with position
        // 3, an item added 4 days ago gives 4 > 3 and is hidden, while one added 3 days ago stays
        // visible.
        if(( new Date().getTime() - date.getTime())/(1000*60*60*24) > position) {
            newButton.setVisibility(View.GONE);
        }
        else {
            newButton.setVisibility(View.VISIBLE);
        }
        ViewUtils.bindTierBadge(item.getDisplayTier(), contentTierLabel, true);

        // Each branch sets all four of shade, title color, genre color and background, so a row
        // reused between entitled and unentitled programs never keeps the other state's look.
        if (!item.isProgramEntitled()){
            thumbnailShade.setVisibility(View.VISIBLE);
            itemTitle.setTextColor(getColor2(R.color.shaded_title));
            itemGenre.setTextColor(getColor2(R.color.shaded_genre));
            programItemBg.setBackground(getResources().getDrawable(R.drawable.vod_round_corner_bg_shaded));
        }
        else {
            thumbnailShade.setVisibility(View.GONE);
            itemTitle.setTextColor(getColor2(R.color.white));
            itemGenre.setTextColor(getColor2(R.color.band_title_color));
            programItemBg.setBackground(getResources().getDrawable(R.drawable.vod_round_corner_bg));
        }
    }

    @Override
    protected View getAnchorView() {
        return anchor;
    }
}
