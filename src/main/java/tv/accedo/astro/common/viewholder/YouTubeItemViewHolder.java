/*
 * Shows a YouTube item's title and thumbnail and starts the YouTube player for it when the row is
 * tapped. setItem stores the item that the click listener, attached once in the constructor, reads
 * at click time.
 */
package tv.accedo.astro.common.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.player.PlayerActivity;

public class YouTubeItemViewHolder extends GenericViewHolder<YouTubeItem> {

    @BindView(R.id.item_title)
    TextView itemTitle;

    @BindView(R.id.item_thumbnail)
    SimpleDraweeView thumbnail;

    private YouTubeItem item;
    private YouTubeClickListener clickListener = new YouTubeClickListener();

    public YouTubeItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(clickListener);
    }

    @Override
    public void setItem(YouTubeItem item) {
        itemTitle.setText(item.getTitle());
        // The image value is passed to setImageURI unchanged.
        thumbnail.setImageURI(item.getImg());
        this.item = item;
    }

    private class YouTubeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            // The player is started from an Activity: the view's context if it is one, else the
            // base context of a ContextThemeWrapper; any other context class throws on the casts.
            PlayerActivity.startYoutubePlayer(
                    context instanceof Activity
                            ? (Activity) context
                            : (Activity) ((ContextThemeWrapper) view.getContext()).getBaseContext(), item
            );
        }
    }
}
