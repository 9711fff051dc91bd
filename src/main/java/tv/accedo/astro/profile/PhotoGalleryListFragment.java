/*
 * Shows the device's images in a grid and uploads the tapped one as the profile avatar.
 * onCreateView builds a cancel label above a three-column grid, and onActivityCreated starts the
 * gallery loader; the loader's results fill the shared images list that GalleryAdapter reads. A
 * tap goes to onImageSelected, which runs one upload at a time, off the main thread, and handles
 * the result on the main thread. Success passes the server's URL to the listener and closes the
 * dialog; failure clears the selection and shows an error dialog. The fragment must come from
 * buildRegistrationJson, and the listener should be set before an upload finishes.
 */
package tv.accedo.astro.profile;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.onboarding.RegisterDialogFragment;
import tv.accedo.astro.repository.ProfileRepository;
import tv.accedo.astro.sso.SSOException;
import tv.accedo.astro.sso.ServerException;

/**
 * Avatar picker opened from EditProfileFragment's camera button: a grid of the device's images
 * (GalleryImageLoader over CameraImages). Tapping one uploads it as the profile's avatar, and the
 * avatar URL the server answers goes back through AvatarListener.onAvatarSelected.
 */
public class PhotoGalleryListFragment extends RegisterDialogFragment
        implements LoaderManager.LoaderCallbacks<List<ImageItem>> {

    /**
     * Receives the avatar URL the server answered, not the local file path that was tapped.
     */
    public interface AvatarListener {
        void onAvatarSelected(String path);
    }

    private static final int GALLERY_LOADER_ID = 0;
    /**
     * Sets the grid's column count and also each cell's height, which is the grid width divided by
     * this value.
     */
    private static final int COLUMNS = 3;

    private String profileId;
    private AvatarListener avatarListener;
    private final List<ImageItem> images = new ArrayList<>();
    private GalleryAdapter adapter;
    /**
     * True from a tap until the upload succeeds or fails; further taps are ignored while it is
     * set.
     */
    private boolean uploading;

    /**
     * The profile id travels in the "profileId" argument.
     */
    public static PhotoGalleryListFragment buildRegistrationJson(String profileId) {
        PhotoGalleryListFragment fragment = new PhotoGalleryListFragment();
        Bundle args = new Bundle();
        args.putString("profileId", profileId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * May stay null; an upload then still succeeds and closes the dialog, but nobody learns the
     * new URL.
     */
    public void setAvatarListener(AvatarListener avatarListener) {
        this.avatarListener = avatarListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only buildRegistrationJson puts arguments on the fragment, so a fragment created any
        // other way has none here.
        profileId = getArguments().getString("profileId");

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        TextView cancel = new TextView(getActivity());
        cancel.setText(resolveString(R.string.btnCancel));
        cancel.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) getResources().getDimension(R.dimen.vertical_padding_detail_page_button);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the dialog without calling the listener.
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView grid = new RecyclerView(getActivity());
        grid.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        adapter = new GalleryAdapter();
        grid.setAdapter(adapter);
        root.addView(grid, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If a loader with this id already exists, for example after a configuration change, its
        // last result is delivered again instead of a new load.
        getLoaderManager().initLoader(GALLERY_LOADER_ID, null, this);
    }

    @Override
    public Loader<List<ImageItem>> onCreateLoader(int id, Bundle args) {
        return new GalleryImageLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<ImageItem>> loader, List<ImageItem> data) {
        // Clearing first makes a reload replace the list rather than append to it; null data
        // leaves the grid empty.
        images.clear();
        if (data != null) {
            images.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<ImageItem>> loader) {
        // The loader's data is no longer valid here, so the adapter must stop showing it.
        images.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * One upload at a time; the tapped image is marked selected while it uploads.
     */
    private void onImageSelected(final ImageItem item) {
        if (uploading) {
            return;
        }
        uploading = true;
        // The check is by identity, so only the tapped item stays selected and any earlier
        // selection is cleared.
        for (ImageItem image : images) {
            image.setSelected(image == item);
        }
        adapter.notifyDataSetChanged();
        DialogHelper.showFullScreenLoadingOption((AppCompatActivity) getActivity(), true);

        // The media store gives plain file paths.
        File file = new File(item.getUri().getPath());
        // The upload runs on the io scheduler, and its callbacks come back on the main thread
        // because they touch views and dismiss the dialog.
        ProfileRepository.getInstance().uploadAvatar(profileId, file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String avatarUrl) {
                        // The flag is cleared before dismissing so that a later tap is not blocked
                        // if the fragment is shown again.
                        uploading = false;
                        DialogHelper.hideFullScreenLoading();
                        if (avatarListener != null) {
                            avatarListener.onAvatarSelected(avatarUrl);
                        }
                        dismiss();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        uploading = false;
                        // Only the tapped item was selected, so unselecting it returns the whole
                        // grid to full opacity.
                        item.setSelected(false);
                        adapter.notifyDataSetChanged();
                        DialogHelper.hideFullScreenLoading();
                        showUploadError(throwable);
                    }
                });
    }

    /**
     * The repository reports failures as SSOException("199") or ServerException("997"); their
     * codes pick the dialog texts. Anything else gets the generic error.
     */
    private void showUploadError(Throwable throwable) {
        if (throwable instanceof SSOException || throwable instanceof ServerException) {
            SSOErrorType errorType = AuthUtils.toSsoErrorType(throwable.getMessage());
            DialogHelper.showMessageDialog(resolveString(errorType.getErrorTitleResId()),
                    resolveString(errorType.getErrorDescResId()),
                    resolveString(R.string.txt_Ok));
        } else {
            showGenericError();
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageHolder> {

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SimpleDraweeView view = new SimpleDraweeView(parent.getContext());
            // Gives square cells: a 1080 px wide grid gives 360 px high cells. Before layout the
            // width is 0, so the height falls back to WRAP_CONTENT.
            int size = parent.getWidth() > 0 ? parent.getWidth() / COLUMNS : ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            final ImageItem item = images.get(position);
            holder.image.setImageURI(Uri.fromFile(new File(item.getUri().getPath())));
            // Half opacity marks the image that is uploading.
            holder.image.setAlpha(item.isSelected() ? 0.5f : 1f);
            // Holders are recycled, so the click listener is set again on every bind and captures
            // the item at this position.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageSelected(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            final SimpleDraweeView image;

            ImageHolder(SimpleDraweeView itemView) {
                super(itemView);
                image = itemView;
            }
        }
    }
}
