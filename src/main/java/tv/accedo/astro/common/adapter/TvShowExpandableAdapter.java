/*
 * Presents TV seasons as groups and their episodes as children in an expandable list. Episodes
 * come from a map keyed by season id, so seasons and episodesBySeason must agree; each setter
 * replaces its data and calls notifyDataSetChanged. An episode row shows the title with the
 * duration tinted, a watched label when BookmarkRepository holds the episode guid, a tier badge,
 * and a watchlist icon. That icon hands the episode to the header view, which shows its options
 * menu. A season row shows the season title, or a localized all-episodes text, and is disabled
 * when the season has no episodes.
 */
package tv.accedo.astro.common.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

import tv.accedo.astro.common.model.programs.Episode;
import tv.accedo.astro.common.model.programs.TvSeason;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.header.AbstractHeaderView;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * Expandable list adapter of TV show seasons and their episodes.
 */

public class TvShowExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Keyed by season id; a season missing from the map has zero children in getChildrenCount, but
     * getEpisode and getChildId would fail for it.
     */
    private Map<String, List<Episode>> episodesBySeason = new HashMap<>();
    private List<TvSeason> seasons;

    private final AbstractHeaderView headerView;
    private final LocalizedStringProvider textService;
    private Subscription childSubscription;
    private Subscription episodeSubscription;
    private List<UserListItem> userList = new ArrayList<UserListItem>();

    protected UserListItemService apiService;

    // Drawable states for the group indicator (collapsed, expanded)
    private static final int EXPANDED_STATE_SET[] = { android.R.attr.state_expanded };
    private static final int EMPTY_STATE_SET[] = {};
    /**
     * Index 0 is collapsed and index 1 is expanded, chosen by isExpanded in getGroupView.
     */
    private static final int stateSets[][] = { EMPTY_STATE_SET, EXPANDED_STATE_SET };


    public TvShowExpandableAdapter(Context context, List<TvSeason> seasons, LocalizedStringProvider textService, UserListItemService apiService, AbstractHeaderView headerView){

        this.context = context;
        this.textService = textService;
        this.seasons = seasons;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.apiService = apiService;
        this.headerView = headerView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getSeason(groupPosition);
    }

    public void setUserList(List<UserListItem> list){
        this.userList = list;
        notifyDataSetChanged();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        String seasonId = seasons.get(groupPosition).getId();
        // The id is the last path segment of the episode id read as a long; a non-numeric segment
        // makes Long.valueOf throw NumberFormatException.
        String pathSegment = StringUtils.getLastPathSegment(episodesBySeason.get(seasonId).get(childPosition).getId());

        return Long.valueOf(pathSegment);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ChildViewHolder childViewHolder;
        final Episode episode = getEpisode(groupPosition, childPosition);

        // Inflates and looks up the row views once, then reuses them through the view tag on
        // recycled rows.
        if (view == null) {

            view = inflater.inflate(R.layout.row_tvshow_child, viewGroup, false);

            childViewHolder = new ChildViewHolder();

            childViewHolder.titleView = (TextView) view.findViewById(R.id.tvshow_child_row_title);
            childViewHolder.titleView.setClickable(false);

            childViewHolder.statusView = (TextView) view.findViewById(R.id.tvshow_child_row_status);
            childViewHolder.iconView = (ImageView) view.findViewById(R.id.tvshow_icon_indicator);

            childViewHolder.tierLabelView = (TextView) view.findViewById(R.id.content_tier_label);

            view.setTag(childViewHolder);

        } else {

            childViewHolder = (ChildViewHolder) view.getTag();
        }

        // Stored so code holding the row's tag can find its episode through getEpisode.
        childViewHolder.episode = episode;

        String durationStr = StringUtils.formatDuration((int) episode.getDuration());
        String titleStr = episode.getTitle();
        titleStr += " - " + durationStr;

        Spannable spannable = new SpannableString(titleStr);
        // The tint starts at the title's length, so for the title "Pilot" it covers everything
        // from index 5, the " - " and the duration. String.valueOf keeps this consistent with a
        // null title, which appears as "null" in both strings.
        spannable.setSpan(new ForegroundColorSpan(view.getContext().getResources().getColor(R.color.carousel_subtitle)), String.valueOf(episode.getTitle()).length(), titleStr.length(), 0);
        childViewHolder.titleView.setText(spannable);

        // Set or hidden on every bind, since a recycled row may still show the label of another
        // episode.
        if(BookmarkRepository.getInstance().containsItem(episode.getGuid())){
            childViewHolder.statusView.setText(textService.translate((context.getResources().getString(R.string.txt_watched))));
            childViewHolder.statusView.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.statusView.setVisibility(View.GONE);
        }

        //set Watchlist icon button
        childViewHolder.iconView.setImageResource(R.drawable.watchlist_add_selector);


        if(userList.size() > 0){
            for (UserListItem item : userList) {
                if (item.getAboutId().equals(episode.getGuid())) {
                    childViewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onWatchlistClick(view, episode);
                        }
                    });
                    break;
                } else {
                    childViewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onWatchlistClick(view, episode);
                        }
                    });
                }
            }

        } else {


            childViewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onWatchlistClick(view, episode);
                }
            });
        }

        ViewUtils.bindTierBadge(episode.getDisplayTier(), childViewHolder.tierLabelView, true);

        return view;
    }

    private void onWatchlistClick(View view, Episode episode) {

        // selectedEpisode is set before the menu opens so the menu acts on this row's episode.
        headerView.selectedEpisode = episode;
        headerView.showOptionsMenu(view);

    }

    public void releaseSubscriptions() {

        // Null subscriptions are skipped, so this can be called more than once.
        if (childSubscription != null) childSubscription.unsubscribe();
        if (episodeSubscription != null) episodeSubscription.unsubscribe();
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return getEpisode(groupPosition, childPosition);
    }

    public void setSeasons(List<TvSeason> seasons) {

        this.seasons = seasons;
        notifyDataSetChanged();
    }

    public void setEpisodesBySeason(Map<String, List<Episode>> episodesBySeason) {

        this.episodesBySeason = episodesBySeason;
        notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        if (seasons == null || seasons.size() <= 0) {

            // With no seasons, the count falls back to the number of map entries.
            return episodesBySeason.entrySet().size();
        }

        // A season id missing from the map yields 0 children.
        return episodesBySeason.get(seasons.get(groupPosition).getId()) == null ? 0 :
                episodesBySeason.get(seasons.get(groupPosition).getId()).size();
    }

    public Episode getEpisode(int seasonIndex, int episodeIndex) {

        // Fails if the season id is not a key in the map or the index is out of range.
        return episodesBySeason.get(seasons.get(seasonIndex).getId()).get(episodeIndex);
    }

    public TvSeason getSeason(int index) {

        return seasons.get(index);
    }

    @Override
    public int getGroupCount() {

        return seasons.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        // Every group shares id 0; hasStableIds returns false, so the list does not rely on these
        // ids.
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupViewHolder groupHolder;
        TvSeason season = seasons.get(groupPosition);

        if (view == null) {
            view = inflater.inflate(R.layout.row_tvshow_group, viewGroup, false);


            groupHolder = new GroupViewHolder();

            groupHolder.titleView = (TextView) view.findViewById(R.id.tvshow_row_title);
            groupHolder.tierLabelView = (TextView) view.findViewById(R.id.content_tier_label);

            groupHolder.titleView.setClickable(false);

            groupHolder.iconView = (ImageView) view.findViewById(R.id.tvshow_icon_indicator);

            view.setTag(groupHolder);

        } else {

            groupHolder = (GroupViewHolder) view.getTag();
        }

        groupHolder.iconView.setVisibility(View.VISIBLE);

        // Setting the drawable state switches the indicator between its collapsed and expanded
        // images.
        groupHolder.iconView.getDrawable().setState(stateSets[isExpanded ? 1 : 0]);

        if (season.getTitle() != null)
            groupHolder.titleView.setText(season.getTitle());
        else
            groupHolder.titleView.setText(textService.translateResource(context, R.string.txtAllEpisodes));

        // A season with no episodes hides the indicator and disables the row.
        if (getChildrenCount(groupPosition) > 0) {
            groupHolder.iconView.setVisibility(View.VISIBLE);
            view.setEnabled(true);
        } else {
            groupHolder.iconView.setVisibility(View.GONE);
            view.setEnabled(false);
        }

        ViewUtils.bindTierBadge(season.getDisplayTier(), groupHolder.tierLabelView, true);

        return view;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * Static and public so code outside the adapter can read the bound episode from a row's tag.
     */
    public static class ChildViewHolder {

        TextView titleView;
        TextView statusView;
        ImageView iconView;
        TextView tierLabelView;

        private Episode episode;

        public Episode getEpisode() {
            return episode;
        }

    }

    public class GroupViewHolder {

        TextView titleView;
        TextView tierLabelView;
        ImageView iconView;
    }
}
