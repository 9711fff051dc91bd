/*
 * Lists profiles in who_to_follow_item rows with handle, description, avatar and a follow button.
 * bind stores the row's position as a tag on both the row and the button. Their click handlers
 * read that tag back to find the profile in the current list. A row tap hands the profile to
 * onProfileChosen. A follow tap logs a GTM event, disables the button and passes a PublishSubject
 * to onPageLoaded. The subject's subscriber later re-enables the button and applies the follow
 * state it receives.
 */
package tv.accedo.astro.common.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.util.List;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.common.listeners.ProfileSelectionListener;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.profile.ProfileActivity;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class ProfileAdapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>{

    private List<Profile> profiles;
    private LayoutInflater inflater;
    private ProfileSelectionListener profileCallback;
    private LocalizedStringProvider followService;




    public ProfileAdapter(Context ctx, List<Profile> profiles, LocalizedStringProvider followService) {
        this.profiles = profiles;
        // The context is cast to ProfileActivity, so building this adapter from any other context
        // throws ClassCastException.
        this.profileCallback = (ProfileActivity) ctx;
        this.inflater = (LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        this.followService = followService;
    }

    /**
     * Notifying here makes every visible row bind again, which refreshes the position tags the
     * click handlers rely on.
     */
    public void setProfiles (List<Profile> profiles) {
        this.profiles = profiles;
        notifyDataSetChanged();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.who_to_follow_item, parent,false);
        return new ProfileViewHolder2(v);
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        Profile profile = profiles.get (position);
        ((ProfileViewHolder2) holder).bind(profile, position);
    }

    @Override
    public int getItemCount()
    {
        return profiles != null ? profiles.size() : 0;
    }

    public class ProfileViewHolder2 extends android.support.v7.widget.RecyclerView.ViewHolder
    {
        private CustomTextView nameView;
        private CustomTextView followView;
        private CustomTextView aboutView;

        private SimpleDraweeView imageView;

        public ProfileViewHolder2(View itemView)
        {
            super(itemView);

            nameView = (CustomTextView) itemView.findViewById(R.id.profile_name);
            aboutView = (CustomTextView) itemView.findViewById(R.id.profile_about);
            followView = (CustomTextView) itemView.findViewById(R.id.follow);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.profile_image);

            followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // The tag is the position at the last bind, so it points at the right profile
                    // only while the list is unchanged since then.
                    int position = (int) view.getTag();
                    final Profile profile = profiles.get(position);

                    // The label names the action being taken: "Follow" when the profile is not yet
                    // followed, "Unfollow" when it is.
                    if(!profile.isFollowing()) {
                        GtmEvent.builder().userAction()
                                .eventCategory("User Profile")
                                .screenName("User Profile")
                                .eventAction("Who to Follow | Follow")
                                .eventLabel("Follow")
                                .send();
                    } else {
                        GtmEvent.builder().userAction()
                                .eventCategory("User Profile")
                                .screenName("User Profile")
                                .eventAction("Who to Follow | Follow")
                                .eventLabel("Unfollow")
                                .send();
                    }

                    // A new subject per tap gives each request its own callback for this button
                    // and profile.
                    PublishSubject<Boolean> subject = PublishSubject.create();

                    // Re-enables the button and applies the new follow state once the request answers
                    subject.subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isFollowing) {
                            view.setEnabled(true);
                            // A null result only re-enables the button, leaving both the button
                            // text and the profile's state as they were.
                            if (isFollowing != null) {
                                ViewUtils.setFollowButton(isFollowing, followView, followService);
                                profile.setFollowing(isFollowing);
                            }
                        }
                    });

                    // Disabling first stops repeat taps from sending a second request while one is
                    // pending. The subscriber is attached before the call because a PublishSubject
                    // does not replay values emitted before subscription.
                    view.setEnabled(false);
                    // The third argument is the state being requested, the opposite of the current
                    // one.
                    profileCallback.onPageLoaded(profile.getId(), subject, !profile.isFollowing());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    int position = (int) view.getTag();
                    final Profile profile = profiles.get(position);
                    profileCallback.onProfileChosen(profile);
                }
            });

        }

        public void bind (Profile profile, int position) {
            ViewUtils.setHandle(profile.getName(), nameView);
            aboutView.setText (profile.getDescription());
            // A missing avatar becomes an empty string, so Uri.parse is never handed null.
            String avatarUrl = profile.getAvatar() != null ? profile.getAvatar() : "";
            imageView.setImageURI(Uri.parse(avatarUrl));
            followView.setTag(position);
            ViewUtils.setFollowButton(profile.isFollowing(), followView, followService);
            itemView.setTag(position);
        }

    }

}
