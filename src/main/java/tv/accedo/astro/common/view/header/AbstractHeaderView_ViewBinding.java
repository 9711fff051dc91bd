/*
 * Looks up each header view by id in the inflated layout and stores it in the matching
 * AbstractHeaderView field. unbind clears those fields again. ButterKnife.bind in
 * AbstractHeaderView.setup creates this binding for the header. Only playButton is required; every
 * other view may be missing from the layout, which leaves its field null.
 */
package tv.accedo.astro.common.view.header;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.BtnReadMore;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.ProgressCircleView;

/**
 * Holds the header only until unbind. The null target afterwards marks the bindings as cleared.
 */
public class AbstractHeaderView_ViewBinding implements Unbinder {
  private AbstractHeaderView target;

  /**
   * Twenty-one views are looked up as optional with a type check, four plain Views through
   * findViewById, and playButton as required. A missing play_media view makes construction fail.
   */
  public AbstractHeaderView_ViewBinding(AbstractHeaderView target, View source) {
    this.target = target;

    target.title = Utils.findOptionalViewAsType(source, R.id.detail_latest_episode_title, "field 'title'", TextView.class);
    target.latestEpisodeLabel = Utils.findOptionalViewAsType(source, R.id.latest_episode_label, "field 'latestEpisodeLabel'", CustomTextView.class);
    target.latestEpisodeTitle = Utils.findOptionalViewAsType(source, R.id.latest_episode_title, "field 'latestEpisodeTitle'", TextView.class);
    // A plain findViewById returns null when the id is absent and performs no type cast.
    target.titleContainer = source.findViewById(R.id.title_container);
    target.content = Utils.findOptionalViewAsType(source, R.id.detail_content_text, "field 'content'", TextView.class);
    target.durationText = Utils.findOptionalViewAsType(source, R.id.episode_duration_value, "field 'durationText'", TextView.class);
    target.genre = Utils.findOptionalViewAsType(source, R.id.episode_genre_value, "field 'genre'", TextView.class);
    target.starring = Utils.findOptionalViewAsType(source, R.id.episode_starring_value, "field 'starring'", TextView.class);
    target.available = Utils.findOptionalViewAsType(source, R.id.episode_available_value, "field 'available'", TextView.class);
    target.infoView = source.findViewById(R.id.episode_information_block);
    target.previousEpisode = Utils.findOptionalViewAsType(source, R.id.previous_episode, "field 'previousEpisode'", TextView.class);
    target.nextEpisode = Utils.findOptionalViewAsType(source, R.id.next_episode, "field 'nextEpisode'", TextView.class);
    target.btnReadMore = Utils.findOptionalViewAsType(source, R.id.btn_readmore, "field 'btnReadMore'", BtnReadMore.class);
    target.watchTrailer = Utils.findOptionalViewAsType(source, R.id.detail_watch_trailer, "field 'watchTrailer'", TextView.class);
    target.addPlaylist = Utils.findOptionalViewAsType(source, R.id.detail_add_playlist, "field 'addPlaylist'", TextView.class);
    target.watchTrailerLayout = source.findViewById(R.id.trailer_layout);
    target.watchListAddRemoveBtn = Utils.findOptionalViewAsType(source, R.id.detail_add_to_watchlist, "field 'watchListAddRemoveBtn'", CustomTextView.class);
    target.pubYear = Utils.findOptionalViewAsType(source, R.id.movie_pub_year, "field 'pubYear'", TextView.class);
    target.contentTierLabel = Utils.findOptionalViewAsType(source, R.id.content_tier_label, "field 'contentTierLabel'", CustomTextView.class);
    target.rating = Utils.findOptionalViewAsType(source, R.id.movie_rating, "field 'rating'", TextView.class);
    target.seriesTitle = Utils.findOptionalViewAsType(source, R.id.seriesTitle, "field 'seriesTitle'", TextView.class);
    target.mHeaderImage = Utils.findOptionalViewAsType(source, R.id.detail_header, "field 'mHeaderImage'", SimpleDraweeView.class);
    target.starringLayout = source.findViewById(R.id.starring_layout);
    target.progress = Utils.findOptionalViewAsType(source, R.id.watchlist_loading_bar, "field 'progress'", ProgressBar.class);
    // The only required lookup. It throws when the layout lacks play_media, which is why setup
    // uses playButton without a null check.
    target.playButton = Utils.findRequiredViewAsType(source, R.id.play_media, "field 'playButton'", ProgressCircleView.class);
    target.mTrailerLoadingBar = Utils.findOptionalViewAsType(source, R.id.trailer_loading_bar, "field 'mTrailerLoadingBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AbstractHeaderView target = this.target;
    // A second unbind call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so any later call fails the
    // check above.
    this.target = null;

    target.title = null;
    target.latestEpisodeLabel = null;
    target.latestEpisodeTitle = null;
    target.titleContainer = null;
    target.content = null;
    target.durationText = null;
    target.genre = null;
    target.starring = null;
    target.available = null;
    target.infoView = null;
    target.previousEpisode = null;
    target.nextEpisode = null;
    target.btnReadMore = null;
    target.watchTrailer = null;
    target.addPlaylist = null;
    target.watchTrailerLayout = null;
    target.watchListAddRemoveBtn = null;
    target.pubYear = null;
    target.contentTierLabel = null;
    target.rating = null;
    target.seriesTitle = null;
    target.mHeaderImage = null;
    target.starringLayout = null;
    target.progress = null;
    target.playButton = null;
    target.mTrailerLoadingBar = null;
  }
}
