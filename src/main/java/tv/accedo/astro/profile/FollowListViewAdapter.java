/*
 * Feeds a RecyclerView with a list of profiles that can have up to two header rows above it: a
 * no-followers notice, and an invite-friends or link-with-Facebook button. The flags set through
 * the setters decide headerCount. Both getItemCount and onBindViewHolder read those flags, so a
 * profile row at adapter position i shows profiles[i - headerCount]. Each bound holder carries its
 * Profile as a view tag. Row and follow-button clicks read that tag back, find the profile's list
 * index and hand off to the ProfileFollowListener. The listener reports the follow outcome through
 * a FollowCallback, which updates the icon and the stored profile.
 */
package tv.accedo.astro.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.common.listeners.ProfileFollowListener;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.network.responses.ProfileResponse;
import tv.accedo.astro.repository.AuthRepository;

public class FollowListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holder made by the latest onCreateViewHolder call. It is overwritten on each creation, so it
     * can belong to any row.
     */
    public FollowViewHolder lastViewHolder;
    /**
     * Profiles in display order, shown after the header rows. addProfiles can replace this with
     * the caller's own list reference.
     */
    private List<Profile> profiles = new ArrayList<>();
    private String noFollowSubText;
    private ProfileFollowListener actionListener;
    private LayoutInflater layoutInflater;
    private BaseActivity activity;
    private int listType;
    /**
     * Value getItemViewType returns when no search query is active.
     */
    private int viewType = 0;
    /**
     * Only ever set to true here, never cleared. Once any non-null query arrives, names stay
     * highlighted and getItemViewType keeps returning 4.
     */
    private boolean highlightSearch = false;
    private String searchQuery;
    /**
     * Id of the signed-in profile, or 0 when none exists. bindProfile hides the follow button on
     * the row whose profile has this id.
     */
    private int currentUserId;
    private boolean linkWithFb;

    /**
     * One listener instance is shared by every holder, so creating a holder allocates no new
     * listener.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClick(v);
        }
    };

    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onFollowButtonClick(v);
        }
    };

    /**
     * Together with showInviteFriends and linkWithFb, this decides how many header rows come
     * before the profiles and which kind each one is.
     */
    private boolean hasNoFollowers = false;
    private boolean showInviteFriends = false;


    public FollowListViewAdapter(BaseActivity activity, ProfileResponse response, int listType, ProfileFollowListener listener,int viewType, String query) {
        // A null response leaves every field at its default: an empty list, and a null activity,
        // listener and inflater.
        if(response == null){
            return;
        }
        // searchQuery is stored before addProfiles runs, so addProfiles sees the same query and
        // appends instead of replacing. For example, with query "ann", addProfiles(…, "ann") finds
        // the queries equal and appends the results to the empty list, dropping duplicate ids.
        if(query != null){
            highlightSearch = true;
            searchQuery = query;
        }
        Profile myProfile = AuthRepository.getInstance().getCurrentProfile();
        if(myProfile!= null){
            currentUserId = myProfile.getId();
        }

        this.listType = listType;
        actionListener = listener;
        this.viewType = viewType;
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addProfiles(response.getProfiles(), query);
    }

    /**
     * Swaps in a new empty list. No notify call is made here.
     */
    public void clearProfiles() {
        profiles = new ArrayList<>();
    }

    /**
     * When the query differs from the stored one, the list is replaced outright by the given
     * reference, or by an empty list when it is null, and no de-duplication is done. With the same query or a null
     * query, only profiles whose id is not already present are appended, in their given order.
     */
    public void addProfiles(List<Profile> profiles, String query) {
        if (query != null) {
            highlightSearch = true;
            // Example: the stored query is "an" and "ann" arrives. The list becomes the new
            // results and searchQuery becomes "ann". A later page for "ann" then only appends ids
            // not yet present.
            if (!query.equals(this.searchQuery)) {
                this.profiles = profiles != null ? profiles : new ArrayList<>();
                this.searchQuery = query;
                return;
            }
            this.searchQuery = query;
        }

        if (profiles != null) {
            for (Profile profile : profiles) {
                boolean contains = false;
                // Linear scan for each incoming profile, comparing ids with ==. A duplicate within
                // the same batch is also dropped, because its first copy has already been added to
                // this.profiles.
                for (Profile existing : this.profiles) {
                    if (existing.getId() == profile.getId()) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    this.profiles.add(profile);
                }
            }
        }
    }

    /**
     * Row holder used for both header rows and profile rows. The bind methods switch which of its
     * sections is visible.
     */
    public class FollowViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.profileImage)
        SimpleDraweeView mProfileImage;
        @BindView(R.id.usernameText)
        CustomTextView mUsernameText;
        @BindView(R.id.descriptionText)
        CustomTextView mDescriptionText;
        @BindView(R.id.followButton)
        ImageView mFollowButton;
        @BindView(R.id.no_follower_view)
        RelativeLayout no_follower_view;
        @BindView(R.id.invite_friends)
        CustomTextView inviteFriendsButton;
        @BindView(R.id.link_fb)
        CustomTextView linkWithFbButton;
        @BindView(R.id.item_view)
        RelativeLayout item_view;
        @BindView(R.id.follow_no_follow_main_text)
        CustomTextView mNoFollowMainText;
        @BindView(R.id.follow_no_follow_sub_text)
        CustomTextView mNoFollowSubText;

        public FollowViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Whole-row taps go to onItemClick. Header rows set the tag to null, so tapping them
            // does nothing.
            itemView.setOnClickListener(itemClickListener);

            mUsernameText.applyLightFont();
            mDescriptionText.applyLightFont();
            // Follow-button taps go to onFollowButtonClick, which reads the Profile tag that
            // bindProfile puts on this button.
            mFollowButton.setOnClickListener(followClickListener);
            mNoFollowSubText.applyLightFont();
            mNoFollowMainText.applyLightFont();

            inviteFriendsButton.applyBoldFont();
            linkWithFbButton.applyBoldFont();
        }


        public void reset() {

        }

        /**
         * Sends an analytics event, then shows the Facebook app invite dialog only when
         * AppInviteDialog.canShow() allows it. Otherwise the tap has no visible effect.
         */
        @OnClick(R.id.invite_friends)
        public void onInviteFriendsClick(View view) {
            GtmEvent.builder()
                    .userAction()
                    .eventCategory("User Profile")
                    .screenName("User Profile")
                    .eventAction("Invite Friends to join")
                    .eventLabel("Invite Friends to join")
                    .send();
            if (AppInviteDialog.canShow()) {
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                        .build();
                AppInviteDialog.show(activity, content);
            }
        }

        /**
         * Only tells the listener that the list changed. What follows is up to the
         * ProfileFollowListener.
         */
        @OnClick(R.id.link_fb)
        public void onLinkWithFbClicked(View view){
            actionListener.onListChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_list_item, null);
        // Every holder is a FollowViewHolder, whatever the view type.
        lastViewHolder = new FollowViewHolder(view);
        return lastViewHolder;
    }

    /**
     * Each bind method sets the visibility of all four sections, because a recycled holder may
     * last have shown any of them. Clearing the tag turns off row clicks.
     */
    private void bindNoFollowers(FollowViewHolder holder, int position) {
        holder.no_follower_view.setVisibility(View.VISIBLE);
        holder.inviteFriendsButton.setVisibility(View.GONE);
        holder.linkWithFbButton.setVisibility(View.GONE);
        holder.item_view.setVisibility(View.GONE);
        holder.itemView.setTag(null);
        if (noFollowSubText != null) {
            holder.mNoFollowSubText.setText(noFollowSubText);
        }
    }

    private void bindInviteFriends(FollowViewHolder holder, int position){
        holder.inviteFriendsButton.setVisibility(View.VISIBLE);
        holder.linkWithFbButton.setVisibility(View.GONE);
        holder.no_follower_view.setVisibility(View.GONE);
        holder.item_view.setVisibility(View.GONE);
        holder.itemView.setTag(null);
    }

    private void bindLinkWithFb(FollowViewHolder holder, int position){
        holder.inviteFriendsButton.setVisibility(View.GONE);
        holder.linkWithFbButton.setVisibility(View.VISIBLE);
        holder.no_follower_view.setVisibility(View.GONE);
        holder.item_view.setVisibility(View.GONE);
        holder.itemView.setTag(null);
    }

    private String highlightMatch(String original, String query) {
        int index = original.toLowerCase().indexOf(query.toLowerCase());
        if(index > -1){
            String newCopy = "@" + original.substring(0, index) + "<b>" + original.substring(index,index + query.length()) + "</b>" + original.substring(index + query.length());
            return newCopy;
        } else {
            return "@" + original;
        }
    }

    private void bindProfile(FollowViewHolder holder, int position) {
        if (profiles != null) {
            holder.no_follower_view.setVisibility(View.GONE);
            holder.inviteFriendsButton.setVisibility(View.GONE);
            holder.linkWithFbButton.setVisibility(View.GONE);
            holder.item_view.setVisibility(View.VISIBLE);
            // Converts the adapter position to a list index. Example: with one header row (invite
            // only), position 3 shows profiles[2].
            position = position - headerCount();
            Profile profile = profiles.get(position);
            if (profile == null) {
                return;
            }
            if(highlightSearch){
                // Html.fromHtml turns the <b> tags from highlightMatch into bold text.
                holder.mUsernameText.setText(Html.fromHtml(highlightMatch(profile.getName(), searchQuery)));
            } else {
                ViewUtils.setHandle(profile.getName(), holder.mUsernameText);
            }
            // getDescription must be non-null here. An empty description hides the view, so a
            // recycled row shows no stale text.
            if(!profile.getDescription().equals("")){
                holder.mDescriptionText.setVisibility(View.VISIBLE);
                holder.mDescriptionText.setText(profile.getDescription());
            } else {
                holder.mDescriptionText.setVisibility(View.GONE);
            }
            if (profile.isFollowing()) {
                holder.mFollowButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.add_circle_following));
            } else {
                holder.mFollowButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.add_circle_follow));
            }

            holder.mProfileImage.setImageURI(ViewUtils.buildImageUri(profile.getAvatar()));
            // Both tags point to the bound profile. The follow callbacks compare the button's tag
            // with their profile to tell whether the holder has since been rebound to another row.
            holder.mFollowButton.setTag(profile);
            holder.itemView.setTag(profile);
            if(currentUserId == profile.getId()){
                holder.mFollowButton.setVisibility(View.GONE);
            } else {
                holder.mFollowButton.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder creates no other holder type.
        FollowViewHolder holder = (FollowViewHolder) viewHolder;
        getItemViewType(i);
        // The branch order matches headerCount. With no followers plus invite: row 0 is the
        // notice, row 1 is invite, and row 2 onward is profiles[i-2]. If invite and
        // link-with-Facebook are both set, invite wins. With no followers and link only: row 0 is
        // the link button, and the rest is profiles[i-1].
        if (hasNoFollowers && i == 0) {
            bindNoFollowers(holder, i);
        } else if(hasNoFollowers && showInviteFriends && i ==1){
            bindInviteFriends(holder,i);
        } else if(hasNoFollowers && linkWithFb && i==1){
            bindLinkWithFb(holder,i);
        } else if(!hasNoFollowers && showInviteFriends && i==0){
            bindInviteFriends(holder,i);
        } else if(!(hasNoFollowers) && isLinkWithFb() && i==0){
            bindLinkWithFb(holder,i);
        } else {
            bindProfile(holder, i);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 5 profiles with the no-followers notice and invite shown gives 5 + 2 = 7 rows.
        return profiles != null ? profiles.size() + headerCount() : headerCount();
    }

    // Number of rows shown above the profiles
    private int headerCount(){
        // Two rows when the notice comes with either button. One row for the notice alone or for a
        // single button. Zero when no flag is set.
        if(hasNoFollowers && showInviteFriends){
            return 2;
        } else if(hasNoFollowers &&linkWithFb){
            return 2;
        } else if(hasNoFollowers || showInviteFriends){
            return 1;
        } else if(!(hasNoFollowers) && isLinkWithFb()){
            return 1;
        } else {
            return 0;
        }
    }
    @Override
    public int getItemViewType(int position) {
        // Search results get their own view type, 4, so RecyclerView recycles them apart from
        // holders of the normal viewType. Every type inflates the same layout.
        if(highlightSearch){
            return 4;
        } else {
            return viewType;
        }
    }

    /**
     * A profile with id 0 only shows a toast. Any other profile is passed to the listener with its
     * current list index, which is -1 if it is no longer in the list.
     */
    private void onItemClick(View v) {
        Profile itemProfile = (Profile) v.getTag();
        if (itemProfile != null) {
            if(itemProfile.getId() == 0){
                Toast.makeText(activity, "No Tribe Id", Toast.LENGTH_SHORT).show();
                return;
            }

            int index = indexOfProfile(itemProfile.getId());
            actionListener.onProfileClicked(itemProfile, index);
        }
    }

    /**
     * The position sent to the listener is the adapter row, not the list index. Example: list
     * index 3 with two header rows gives position 5.
     */
    private void onFollowButtonClick(View v) {
        Profile itemProfile = (Profile) v.getTag();
        if(itemProfile.getId() == 0){
            Toast.makeText(activity, "No Tribe Id", Toast.LENGTH_SHORT).show();
            return;
        }

        int index = indexOfProfile(itemProfile.getId());
        int position = indexOfProfile(itemProfile.getId()) + headerCount();
        if (this.actionListener != null && itemProfile != null) {
            if (itemProfile.isFollowing()) {
                ImageView view = (ImageView) v;
                // The button stays disabled until the listener calls back, so a second tap cannot
                // start another request in the meantime.
                view.setEnabled(false);
                actionListener.onUnfollowClicked(itemProfile, position, new FollowCallback() {
                    @Override
                    public void onSuccess() {
                        // If the holder now shows a different profile, its icon is left alone, but
                        // this profile's flag is still updated.
                        if (view.getTag() == itemProfile) {
                            view.setImageDrawable(activity.getResources().getDrawable(R.drawable.add_circle_follow));
                        }
                        // On success, the Profile's flag changes, and the icon too while the view
                        // still shows this profile. The same object is written back into the list.
                        itemProfile.setFollowing(false);
                        if (index > -1) {
                            profiles.set(index, itemProfile);
                        }
                        view.setEnabled(true);
                    }

                    @Override
                    public void onFailure() {
                        // On failure the flag and icon keep their old state; only the button is
                        // re-enabled.
                        view.setEnabled(true);
                    }
                });
            } else {
                ImageView view = (ImageView) v;
                view.setEnabled(false);
                actionListener.onFollowClicked(itemProfile, position, new FollowCallback() {
                    @Override
                    public void onSuccess() {
                        if (view.getTag() == itemProfile) {
                            view.setImageDrawable(activity.getResources().getDrawable(R.drawable.add_circle_following));
                        }
                        itemProfile.setFollowing(true);
                        if (index > -1) {
                            profiles.set(index, itemProfile);
                        }
                        view.setEnabled(true);
                    }

                    @Override
                    public void onFailure() {
                        view.setEnabled(true);
                    }
                });

            }
        }
    }

    public void setLinkWithFb(boolean linkWithFb){
        this.linkWithFb = linkWithFb;
    }

    public boolean isLinkWithFb(){
        return this.linkWithFb;
    }

    /**
     * Returns the index of the first profile with this id, or -1 when none matches.
     */
    private int indexOfProfile(int id) {
        for (Profile profile : profiles) {
            if (profile.getId() == id) {
                // The first matching profile ends the loop. Its position is then found again with
                // indexOf.
                return profiles.indexOf(profile);
            }
        }
        return -1;
    }

    public void setHasNoFollowers(boolean hasNoFollowers){
        this.hasNoFollowers = hasNoFollowers;
    }

    public void setShowInviteFriends(boolean showInviteFriends){
        this.showInviteFriends = showInviteFriends;
    }

    /**
     * True when the list is empty or no profile has isFollowing set. For example, 3 profiles with
     * none followed gives true.
     */
    public boolean isFollowingNobody() {
        int followingCount = 0;
        for (Profile p : profiles) {
            if (p.isFollowing()) {
                followingCount++;
            }
        }
        return followingCount == 0? true: false;
    }

    /**
     * Lets a ProfileFollowListener report a follow or unfollow outcome. Both methods re-enable the
     * follow button, and only onSuccess flips the flag and icon.
     */
    public interface FollowCallback {
        void onSuccess();
        void onFailure();
    }


}
