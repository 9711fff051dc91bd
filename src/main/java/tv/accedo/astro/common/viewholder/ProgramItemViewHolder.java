/*
 * Renders one program tile and opens that program when the tile is tapped. setItem fills the
 * title, first genre tag, thumbnail, NEW label, watch-list icon, tier badge and entitlement
 * shading. It also records the program in a field that the click listener reads at click time.
 * setWatchListEnabled takes effect only on the next setItem call, and the NEW window in days is
 * read from AppConfig once, when the holder is built.
 */
package tv.accedo.astro.common.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.util.Date;

import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.navigation.NavigationRouter;
import tv.accedo.astro.service.config.AppConfig;

public class ProgramItemViewHolder extends GenericViewHolder<BaseProgram> {

    @BindView(R.id.item_genre)
    TextView itemGenre;

    @BindView(R.id.item_title)
    TextView itemTitle;

    @BindView(R.id.item_thumbnail)
    SimpleDraweeView thumbnail;

    @BindView(R.id.item_thumbnail_shade)
    SimpleDraweeView thumbnailShade;

    @BindView(R.id.new_label)
    View newLabel;

    @BindView(R.id.add_to_watchlist_button)
    ImageView addToWatchListButton;

    @BindView(R.id.content_tier_label)
    TextView contentTierLabel;

    /**
     * One listener serves the holder for its whole life; it captures no program, so a tap acts on
     * the program bound last.
     */
    private ProgramClickListener clickListener = new ProgramClickListener();
    private boolean watchListEnabled = false;
    private int newDays;

    public ProgramItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(clickListener);
        newDays = AppConfig.getInstance().getNewTagExpire();
    }

    @Override
    public void setItem(BaseProgram item) {
        itemTitle.setText(item.getTitle());
        // The thumbnail reloads only when the GUID changes, so rebinding the same program keeps
        // its image; getWidth is 0 if the view has not been laid out yet.
        if (program == null || !item.getGuid().equals(program.getGuid())) {
            thumbnail.setImageURI(item.getResizedThumbnail(thumbnail.getWidth()));
        }
        // Assigned after the GUID check, because that check compares against the previously bound
        // program.
        this.program = item;
        // Only the text before the first comma shows, e.g. "Drama,Comedy" gives "Drama"; a tag
        // string with no comma shows whole.
        itemGenre.setText(item.getGenreTags().split(",")[0]);

        // Show the NEW tag while the item was added no more than newDays days ago
        final Date dateEpisodeAdded = new Date(item.getAddedDate());
        final Date dateCurrent = new Date();
        // Whole days by integer division, e.g. 36 hours gives 1. With newDays 7, an item 7 days 23
        // hours old still shows NEW and one 8 days old does not; an added date in the future gives
        // a negative count and shows it.
        long betweenDays = (dateCurrent.getTime() - dateEpisodeAdded.getTime()) / (1000 * 60 * 60 * 24);
        if (betweenDays > newDays) {  // Old program
            newLabel.setVisibility(View.INVISIBLE);
        } else {  // New program
            newLabel.setVisibility(View.VISIBLE);
        }

        if (watchListEnabled) {
            addToWatchListButton.setVisibility(View.VISIBLE);
            if (item.isAddedToPlayList()) {
                addToWatchListButton.setImageResource(R.drawable.ic_remove_episode_pressed);
            } else {
                addToWatchListButton.setImageResource(R.drawable.icon_add_episode_pressed);
            }
        } else {
            addToWatchListButton.setVisibility(View.GONE);
        }

        ViewUtils.bindTierBadge(item.getDisplayTier(), contentTierLabel, false);

        // Each branch resets the shade, both text colours and the background, so a recycled tile
        // never keeps the other state.
        if (!item.isProgramEntitled()) {
            thumbnailShade.setVisibility(View.VISIBLE);

            itemTitle.setTextColor(getColor2(R.color.shaded_title));
            itemGenre.setTextColor(getColor2(R.color.shaded_genre));
            getItemView().setBackground(getResources().getDrawable(R.drawable.vod_round_corner_bg_shaded));
        } else {
            thumbnailShade.setVisibility(View.GONE);

            itemTitle.setTextColor(getColor2(R.color.white));
            itemGenre.setTextColor(getColor2(R.color.band_title_color));
            getItemView().setBackground(getResources().getDrawable(R.drawable.vod_round_corner_bg));
        }
    }

    public void setWatchListEnabled(boolean enabled) {
        this.watchListEnabled = enabled;
    }

    private BaseProgram program;

    private class ProgramClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Context context = view.getContext();

            // A non-Activity context is cast to ContextThemeWrapper and its base context is used;
            // any other context class throws here.
            NavigationRouter.openProgram(context instanceof Activity ? context
                    : ((ContextThemeWrapper) view.getContext()).getBaseContext(), program, false);

            GtmUtils.trackViewAsset(program);
        }

    }
}
