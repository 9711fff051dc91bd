/*
 * Feeds an expandable side menu in which each menu element is a group; elements whose page is a
 * user page show loaded programs as children instead of submenus. Around the run of user-page
 * groups the adapter inserts two extra group positions, a start and an end decoration, so list
 * positions differ from menuElements indices and every lookup goes through toMenuIndex. Loading
 * flags and program lists for each page live in PageState objects, which callers update through
 * setPageLoading and setPagePrograms; each update refreshes the list. Child rows are built by
 * holder classes chosen by getChildType, created once per new view and rebound on every display.
 */
package tv.accedo.astro.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.appgrid.SubMenuElement;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.SimpleProgressView;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class NavAdapter extends BaseExpandableListAdapter{

    private final Context context;
    private List<SideMenuElement> menuElements;
    public LayoutInflater inflater;
    private final LocalizedStringProvider stringResolver;


    /**
     * Child view types are final fields with constant initializers, so they are constant
     * expressions and can serve as case labels in getChildView. Their values are default 0, user
     * list 1, progress 2 and show all 3, and count 4 is what getChildTypeCount reports.
     */
    private final int childTypeDefault = 0;
    private final int childTypeUserList = childTypeDefault+1;
    private final int childTypeShowAll = childTypeUserList + 2;
    private final int childTypeProgress = childTypeUserList + 1;
    private final int childTypeCount = childTypeShowAll + 1;




    /**
     * Group view types are default 0, start decoration 1 and end decoration 2, with a count of 3.
     */
    private int groupTypeDefault = 0;
    private int groupTypeStart = groupTypeDefault + 1;
    private int groupTypeEnd = groupTypeStart + 1;
    private int groupTypeCount = groupTypeEnd + 1;
    /**
     * The constructor sets these; -1 means no user page was found, in which case no decoration
     * groups are added.
     */
    private int firstUserGroup = -1;
    private int lastUserGroup = -1;

    private static final int[] EMPTY_STATE_SET = {};
    private static final int[] EXPANDED_STATE_SET = { android.R.attr.state_expanded };
    /**
     * The array is indexed by the expanded flag: 0 selects the empty state and 1 the expanded
     * state for the group indicator drawable.
     */
    private static final int[][] STATE_SETS = {
            EMPTY_STATE_SET,
            EXPANDED_STATE_SET
    };
    /**
     * Matches a marker of an s, two digits, "Ep" and one digit, such as S01Ep3.
     */
    private final String episodePattern = "[sS]\\d\\dEp\\d";

    private class PageState {
        SideMenuElement.MenuPage page;
        boolean loading = false;
        /**
         * The list starts empty so that child counts work before any programs arrive.
         */
        List<BaseProgram> programs = Collections.emptyList();

        PageState(SideMenuElement.MenuPage page) {
            this.page = page;
        }
    }

    /**
     * Only user pages get entries here; the keys of pagesByPosition are menuElements indices, not
     * list group positions.
     */
    private Map<SideMenuElement.MenuPage, PageState> pageStates = new HashMap<>();
    private SparseArray<SideMenuElement.MenuPage> pagesByPosition = new SparseArray<>();

    public boolean hasPlaylist = false;

    public NavAdapter(Context ctx, List<SideMenuElement> menuElements,
                      LocalizedStringProvider stringResolver) {
        this.stringResolver = stringResolver;
        context = ctx;
        this.menuElements = menuElements;

        // The first pass only decides hasPlaylist, which the second pass needs before it sets
        // firstUserGroup.
        for(int i=0;i<this.menuElements.size();i++){
            SideMenuElement sme = this.menuElements.get(i);
            SideMenuElement.MenuPage p = SideMenuElement.MenuPage.from(sme.getPath());
            if (p == SideMenuElement.MenuPage.PLAYLIST) {
                hasPlaylist = true;
            }
        }

        for (int i=0;i<this.menuElements.size();i++){
            SideMenuElement sme = this.menuElements.get(i);
            SideMenuElement.MenuPage p = SideMenuElement.MenuPage.from(sme.getPath());
            if (p.isUserPage()) {
                if (firstUserGroup == -1) {
                    // When a playlist entry exists, the start decoration is placed one position
                    // before the first user page's index.
                    if (hasPlaylist) {
                        firstUserGroup = i-1;
                    } else {
                        firstUserGroup = i;
                    }
                }
                pageStates.put(p, new PageState(p));
                pagesByPosition.put(i, p);
                // This ends as the index of the last user page; the end decoration then sits at
                // list position lastUserGroup+2.
                lastUserGroup = i;
            }
        }

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //needed to inflate the view
    }

    @Override
    public long getGroupId(int i) {
        // Every id is 0 and hasStableIds is false, so the list cannot match rows by id across data
        // changes.
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public Object getGroup(int i) {
        return getGroupElement(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return getSubmenu(i,i1);
    }

    @Override
    public int getChildTypeCount() {
        return childTypeCount;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        int i = toMenuIndex(groupPosition);
        SideMenuElement.MenuPage p = SideMenuElement.MenuPage.from(menuElements.get(i).getPath());
        PageState ps = pageStates.get(p);
        switch(p) {
            case PLAYLIST:
            case WATCHLIST:
            case RECENTLY_WATCHED:
                // For user-list pages the last child is always the show-all row, and the earlier
                // children are progress rows while loading or program rows otherwise. Example: 3
                // programs, not loading, gives 4 children, with 0 to 2 as user list and 3 as show
                // all.
                if (childPosition < getChildrenCount(groupPosition)-1) {
                    return ps.loading ? childTypeProgress : childTypeUserList;
                } else {
                    return childTypeShowAll;
                }
        }
        return childTypeDefault;
    }

    @Override
    public int getGroupType(int groupPosition) {
        if (firstUserGroup == -1 || lastUserGroup == -1) {
            return groupTypeDefault;
        }
        if (groupPosition == firstUserGroup) {
            return groupTypeStart;
        }
        // The end decoration comes after the start position and all user pages, which is why it
        // sits two past lastUserGroup.
        if (groupPosition == lastUserGroup+2) {
            return groupTypeEnd;
        }
        return groupTypeDefault;
    }

    @Override
    public int getGroupTypeCount() {
        return groupTypeCount;
    }

    public void setPageLoading(SideMenuElement.MenuPage page, boolean loading) {
        // The page must be a user page registered in the constructor, or the lookup yields null.
        // Notifying the list redraws the rows, so while loading the program rows are replaced by a
        // single progress row.
        pageStates.get(page).loading = loading;
        notifyDataSetChanged();
    }

    public void setPagePrograms(SideMenuElement.MenuPage page, List<BaseProgram> programs) {
        // The list is copied, so later changes to the caller's list do not reach the rows until
        // the next call.
        pageStates.get(page).programs = new ArrayList<>(programs);
        notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int i) {
        int groupPosition = toMenuIndex(i);

        // Ordinary groups count their submenus, treating null as 0. User pages count 2 while
        // loading (progress plus show-all) and otherwise programs plus one show-all row.
        if (pagesByPosition.get(groupPosition) == null) {
            return menuElements.get(groupPosition).getSubmenus() == null
                    ? 0 : menuElements.get(groupPosition).getSubmenus().size();
        } else {
            PageState ps = pageStates.get(pagesByPosition.get(groupPosition));
            if (ps != null) {
                return ps.loading ? 2 : ps.programs.size()+1;
            } else {
                return 0;
            }
        }
    }

    public SubMenuElement getSubmenu(int groupPosition, int childPosition) {
        int i = toMenuIndex(groupPosition);
        // Returns null when the element has no submenus; otherwise childPosition must be within
        // the submenu list.
        if (menuElements.get(i).getSubmenus() == null
                || menuElements.get(i).getSubmenus().size() == 0){
            return null;
        } else{
            return menuElements.get(i).getSubmenus().get(childPosition);
        }
    }

    public BaseProgram getProgram(int groupPosition, int childPosition) {
        int i = toMenuIndex(groupPosition);
        SideMenuElement.MenuPage p = pagesByPosition.get(i);
        // Returns null for non-user groups and for positions past the program list, such as the
        // trailing show-all row.
        if (p != null) {
            PageState ps = pageStates.get(p);
            if (ps.programs.size() > childPosition) {
                return ps.programs.get(childPosition);
            }
        }
        return null;
    }

    public boolean hasChildren(int groupPosition){
        int pos = toMenuIndex(groupPosition);
        // True when the element has at least one submenu or is a user page. A user page counts
        // even before any programs load, because it always has its show-all row.
        return ((menuElements.get(pos) != null) && (menuElements.get(pos).getSubmenus() != null && menuElements.get(pos).getSubmenus().size() > 0 || pagesByPosition.get(pos) != null));
    }

    public SideMenuElement getGroupElement(int groupPosition){
        int pos = toMenuIndex(groupPosition);
        return menuElements.get(pos);
    }

    @Override
    public int getGroupCount() {
        // Adds two positions for the start and end decorations whenever a user page exists.
        return menuElements.size() + (firstUserGroup != -1 ? 2 : 0);
    }

    private int toMenuIndex(int groupPosition) {
        // Maps a list position to a menuElements index by skipping the decorations. Example, with
        // no playlist and menu [A, W, R, B] where W and R are user pages: first is 1 and last is
        // 2. Positions 2 and 3 subtract 1 and give W and R, and position 5 subtracts 2 and gives
        // B.
        if (lastUserGroup != -1 && firstUserGroup != -1 && groupPosition > firstUserGroup) {
            if (groupPosition > lastUserGroup+1) {
                return groupPosition-2;
            }
            return groupPosition-1;
        }
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        int groupType = getGroupType(i);
        // Decoration positions return their own layouts and skip all binding. Reusing the given
        // view is sound because the reported group types keep recycled views within the same type.
        if (groupType == groupTypeStart) {
            return view == null ? inflater.inflate(R.layout.mytribe_start, viewGroup, false) : view;
        } else if (groupType == groupTypeEnd) {
            return view == null ? inflater.inflate(R.layout.mytribe_end, viewGroup, false) : view;
        }

        View ret = view;

        int posn = toMenuIndex(i);
        SideMenuElement element = menuElements.get(posn);
        GroupViewHolder holder;
        // A new row stores its looked-up sub-views in a holder kept as the view tag, and recycled
        // rows take the holder back from that tag.
        if(ret == null){
            ret = inflater.inflate(R.layout.menu_item_row, viewGroup, false);
            holder = new GroupViewHolder();
            holder.title = (CustomTextView) ret.findViewById(R.id.menu_row_title);
            holder.title.setClickable(false);
            holder.title.applyLightFont();
            holder.indicator = (ImageView) ret.findViewById(R.id.menu_icon_indicator);
            holder.pinkIndicator = ret.findViewById(R.id.left_menu_pink_indicator);
            holder.icon = (SimpleDraweeView) ret.findViewById(R.id.menu_row_icon);
            ret.setTag(holder);
        } else{
            holder = (GroupViewHolder) ret.getTag();
        }

        // Groups without children hide the arrow; otherwise the arrow's drawable state follows the
        // expanded flag b through STATE_SETS.
        if (getChildrenCount(i) == 0) {
            holder.indicator.setVisibility(View.INVISIBLE);
        } else {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.indicator.getDrawable().setState(STATE_SETS[b ? 1 : 0]);
        }

        // The pink marker shows only on an expanded group that has children.
        if (b && getChildrenCount(i) > 0) {
            holder.pinkIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.pinkIndicator.setVisibility(View.INVISIBLE);
        }

        holder.title.setText(stringResolver.translate(element.getTitleId()));

        loadGroupIcon(element, holder.icon);

        return ret;
    }

    private void loadGroupIcon(final SideMenuElement element, final SimpleDraweeView simpleDraweeView) {
        ViewUtils.loadRawImage(simpleDraweeView, element.getImageId());
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {
        int childType = getChildType(i, i1);

        ChildViewHolder holder;
        // The holder class is chosen only when a view is created; a recycled view keeps its holder
        // in the tag, which matches because views are recycled within the same child type.
        if (convertView == null) {
            switch(childType) {
                case childTypeProgress:
                    holder = new ProgressViewHolder();
                    break;
                case childTypeUserList:
                    holder = new UserListChildViewHolder();
                    break;
                case childTypeShowAll:
                    holder = new ShowAllViewHolder();
                    break;
                case childTypeDefault:
                default:
                    holder = new SubmenuViewHolder();
                    break;
            }
            convertView = holder.createView(i, i1, b, viewGroup);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Binding runs on every call, for both new and recycled views.
        holder.bindView(i, i1, b, convertView, viewGroup);

        return convertView;
    }

    @Override
    public void onGroupCollapsed(int i) {
        super.onGroupCollapsed(i);
    }

    /**
     * Caches the sub-views of a group row so getGroupView does not look them up again when the row
     * is reused.
     */
    public class GroupViewHolder {
        CustomTextView title;
        ImageView indicator;
        View pinkIndicator;
        SimpleDraweeView icon;
    }

    /**
     * createView is called once for each new row view; bindView is called on every display,
     * including the first.
     */
    public interface ChildViewHolder {
        View createView(int i, int i1, boolean b, ViewGroup viewGroup);
        void bindView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup);
    }


    public class SubmenuViewHolder implements ChildViewHolder {
        TextView title;


        @Override
        public View createView(int i, int i1, boolean b, ViewGroup viewGroup) {
            View v = inflater.inflate(R.layout.menu_item_row_child, viewGroup, false);
            return v;
        }

        @Override
        public void bindView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {
            // The title is looked up on each bind, because createView does not set the field.
            title = (TextView) convertView.findViewById(R.id.menu_row_title);
            title.setClickable(false);

            // The text comes from submenu i1 of the mapped menu element, which is how default-type
            // children are filled.
            title.setText(stringResolver.translate(menuElements.get(toMenuIndex(i)).getSubmenus().get(i1).getTitleId()));
            title.setTextColor(context.getResources().getColor(R.color.carousel_subtitle));
        }
    }

    public class UserListChildViewHolder implements ChildViewHolder {
        @BindView(R.id.menu_row_title)
        TextView title;

        @BindView(R.id.menu_row_season)
        TextView season;

        @BindView(R.id.labelWatched)
        TextView labelWatched;

        @BindView(R.id.progress)
        SimpleProgressView progressBar;

        @Override
        public View createView(int i, int i1, boolean b, ViewGroup viewGroup) {
            View v = inflater.inflate(R.layout.menu_item_row_userlistitem, viewGroup, false);
            // Fills the annotated fields from the inflated row. Italic is applied once here and
            // stays for the life of the row.
            ButterKnife.bind(this, v);
            labelWatched.setTypeface(labelWatched.getTypeface(), Typeface.ITALIC);
            return v;
        }

        @Override
        public void bindView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {
            int groupPosition = toMenuIndex(i);
            PageState ps = pageStates.get(pagesByPosition.get(groupPosition));
            // Program rows have a child position below programs.size(), because the show-all row
            // takes the last child and loading rows use another type.
            BaseProgram program = ps.programs.get(i1);

            String rowTitle = program.getTitle();
            Matcher matcher = Pattern.compile(episodePattern).matcher(rowTitle);
            // The season line is cleared first, so a recycled row does not keep the previous
            // program's season text.
            season.setText("");
            season.setVisibility(View.GONE);
            while (matcher.find()) {
                if (rowTitle.contains("Ep")) {
                    // The season line is the title with everything from the first "Ep" removed.
                    // Example: "Show S01Ep3" loses "Ep3" and becomes "Show S01".
                    String seasonSubTitle = rowTitle.replace(rowTitle.substring(rowTitle.indexOf("Ep")), "");
                    if (seasonSubTitle != null) {
                        season.setText(seasonSubTitle);
                        season.setVisibility(View.VISIBLE);
                    } else {
                        season.setVisibility(View.GONE);
                    }
                }
            }

            title.setText(program == null ? "" : rowTitle + " - " + program.getFormattedDuration());

            // The watched label and progress bar appear only for programs whose guid is in the
            // bookmark repository.
            if (program != null && BookmarkRepository.getInstance().containsItem(program.getGuid())) {
                labelWatched.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(program.getProgressPercentage());
            } else {
                labelWatched.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A fixed show-all row; it has nothing to bind.
     */
    public class ShowAllViewHolder implements ChildViewHolder {
        @Override
        public View createView(int i, int i1, boolean b, ViewGroup viewGroup) {
            View v = inflater.inflate(R.layout.menu_item_row_showall, viewGroup, false);
            return v;
        }

        @Override
        public void bindView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {

        }
    }

    /**
     * A fixed row shown while a page's programs load; it has nothing to bind.
     */
    public class ProgressViewHolder implements ChildViewHolder {
        @Override
        public View createView(int i, int i1, boolean b, ViewGroup viewGroup) {
            View v = inflater.inflate(R.layout.menu_item_row_progress, viewGroup, false);
            return v;
        }

        @Override
        public void bindView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {

        }
    }
}
