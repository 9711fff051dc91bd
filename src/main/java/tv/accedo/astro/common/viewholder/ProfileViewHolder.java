/*
 * Shows one profile in a list. bindProfile loads the avatar, sets the name through
 * ViewUtils.setHandle and sets the description, then tags the row with the Profile for the click
 * listener wired in the constructor.
 */
package tv.accedo.astro.common.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;

public class ProfileViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.profileImage)
    SimpleDraweeView profileImage;

    @BindView(R.id.usernameText)
    CustomTextView usernameText;

    @BindView(R.id.descriptionText)
    CustomTextView descriptionText;


    /**
     * Binds the views and sends row clicks to the listener, which reads the row's tag.
     */
    public ProfileViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(clickListener);
    }

    public void bindProfile(Profile profile) {
        // The avatar value goes to ViewUtils.buildImageUri as is; this row has no placeholder
        // branch.
        profileImage.setImageURI(ViewUtils.buildImageUri(profile.getAvatar()));
        ViewUtils.setHandle(profile.getName(), usernameText);

        descriptionText.setText(profile.getDescription());
        // Tagging on every bind keeps a recycled row's tag in step with the profile shown.
        itemView.setTag(profile);
    }

}
