package tv.accedo.astro.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.EntertainmentProgram;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.model.programs.Thumbnail;
import tv.accedo.astro.common.utils.MessageUtils;

public class ShareUtils {

    /**
     * Builds one explicit ACTION_SEND intent per resolving activity, carrying the text as both
     * subject and body; if no activity resolves, it returns without starting anything.
     */
    public static void shareText(Context context, String text) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);

        List<Intent> targetShareIntents = new ArrayList<Intent>();
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(sharingIntent, 0);

        if (!resInfos.isEmpty()) {
            for (ResolveInfo info : resInfos) {
                String packageName = info.activityInfo.packageName;
                Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                targetedShareIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                targetedShareIntent.setType("text/plain");
                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, text);
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                targetedShareIntent.setPackage(packageName);

                targetShareIntents.add(targetedShareIntent);
            }

            if (!targetShareIntents.isEmpty()) {
                // remove(0) makes the first intent the chooser's main target and keeps it out of
                // the extra initial intents, so it is not listed twice.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share via");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            } else {
                MessageUtils.showSnackbar("No platform to share!");
            }

        }
    }

    /**
     * The order of the checks decides which builder handles an object that matches more than one
     * type; an object of none of these types yields null.
     */
    public static ShareContent createShareContent(Object objectToShare) {
        ShareContent shareContent = null;
        if (objectToShare instanceof EntertainmentProgram) {
            EntertainmentProgram program = (EntertainmentProgram) objectToShare;
            shareContent = fromProgram(program);
        } else if (objectToShare instanceof PlayListItem) {
            PlayListItem playListItem = (PlayListItem) objectToShare;
            shareContent = fromPlayList(playListItem);
        } else if (objectToShare instanceof ChannelItem) {
            ChannelItem channelItem = (ChannelItem) objectToShare;
            shareContent = fromChannel(channelItem);
        } else if (objectToShare instanceof Product) {
            Product mediaProduct = (Product) objectToShare;
            shareContent = fromProduct(mediaProduct);
        } else if (objectToShare instanceof BaseProgram) {
            BaseProgram mutableProgram = (BaseProgram) objectToShare;
            shareContent = fromBaseProgram(mutableProgram);
        }

        return shareContent;
    }

    /**
     * Builds the deep link from the category and id, then passes the other fields through as
     * given.
     */
    public static ShareContent createShareItem(String categoryKey, String id, String title, String description, String imageUrl) {
        String tribeUri = buildTribeUri(categoryKey, id);
        return new ShareContent(id, tribeUri, title, description, imageUrl);
    }

    public static String extractLastPathSegment(String url) {
        String shortUrl = url;
        if(URLUtil.isValidUrl(url)) {
            String[] segments = Uri.parse(url).getPath().split("/");
            shortUrl = segments[segments.length - 1];
        }
        return shortUrl;
    }

    private static String buildTribeUri(String categoryKey, String objectId) {
        return "tribe://" + categoryKey + "/?id=" + objectId;
    }

    /**
     * The numeric id becomes a string used both as the share id and in the link; title,
     * description and cover are passed through and may be null.
     */
    public static ShareContent fromPlayList(PlayListItem playListItem) {
        String playlistId = Integer.toString(playListItem.getId());
        String tribeUri = buildTribeUri("playlistDetail", playlistId);
        String title = playListItem.getTitle();
        String description = playListItem.getDescription();
        String imgUrl = playListItem.getCover();
        return new ShareContent(playlistId, tribeUri, title, description, imgUrl);
    }

    public static ShareContent fromProduct(Product product) {
        String productGuid = product.getGuid() != null ? product.getGuid() : "";
        String tribeUri = buildTribeUri("collection", productGuid);
        String title = product.getTitle() != null ? product.getTitle() : "";
        String description = product.getDescription();
        String imgUrl = product.getFirstImageUrl();
        return new ShareContent(productGuid, tribeUri, title, description, imgUrl);
    }

    /**
     * Adhoc programs link to a channel, using the first listing's station id or, with no listings,
     * the guid; the share id is that value's last path segment while the link keeps it whole.
     * Other programs link to programDetail by guid.
     */
    private static ShareContent fromProgram(EntertainmentProgram program) {
        String programId = "";
        String tribeUri = "";

        if (program.isAdhoc()) {
            // adhoc program
            String stationId;
            if (program.getListings() != null && program.getListings().size() > 0) {
                stationId = program.getListings().get(0).getStationId() != null ? program.getListings().get(0).getStationId() : "";
            } else {
                stationId = program.getGuid() != null ? program.getGuid() : "";
            }
            programId = extractLastPathSegment(stationId);
            tribeUri = buildTribeUri("channels", stationId);
        } else {
            programId = program.getGuid() != null ? program.getGuid() : "";
            tribeUri = buildTribeUri("programDetail", programId);
        }

        String title = program.getTitle() != null ? program.getTitle() : "";
        String description = program.getDescription();

        List<Thumbnail> thumbnails = program.getThumbnails();
        String thumbnailUri = "";
        // Only the first thumbnail is used; with none the image stays an empty string.
        if (thumbnails != null && !thumbnails.isEmpty()) {
            thumbnailUri = thumbnails.get(0).getUrl();
        }

        return new ShareContent(programId, tribeUri, title, description, thumbnailUri);
    }

    /**
     * The link keeps the full channel id while the share id uses only its last path segment; null
     * name, description or image become empty strings.
     */
    private static ShareContent fromChannel(ChannelItem channelItem) {
        String channelId = "";
        if (channelItem.getChannelId() != null) {
            channelId = channelItem.getChannelId();
        }
        String shortChannelId = extractLastPathSegment(channelId);
        String tribeUri = buildTribeUri("channels", channelId);
        String channelName = channelItem.getChannelName() != null ? channelItem.getChannelName() : "";
        String description = channelItem.getCurrentProgramDescription() != null ? channelItem.getCurrentProgramDescription() : "";
        String thumbnailUri = channelItem.getImageUri() != null ? channelItem.getImageUri().toString() : "";
        return new ShareContent(shortChannelId, tribeUri, channelName, description, thumbnailUri);
    }


    /**
     * Only movies, episodes and series are filled in; any other program type yields a ShareContent
     * whose fields are all empty strings.
     */
    public static ShareContent fromBaseProgram(BaseProgram program) {
        String programId = "";
        String tribeUri = "";
        String title = "";
        String description = "";
        String thumbnailUri = "";

        AppConstants.ProgramType programType = program.getProgramType();
        if (programType.equals(AppConstants.ProgramType.MOVIE) ||
                programType.equals(AppConstants.ProgramType.EPISODE) ||
                programType.equals(AppConstants.ProgramType.SERIES)) {
            programId = program.getGuid() != null ? program.getGuid() : "";
            tribeUri = buildTribeUri("programDetail", programId);
            title = program.getTitle() != null ? program.getTitle() : "";
            description = program.getDescription() != null ? program.getDescription() : "";

            List<Thumbnail> thumbnails = program.getThumbnails();
            if (thumbnails != null && !thumbnails.isEmpty()) {
                thumbnailUri = thumbnails.get(0).getUrl();
            }
        }

        return new ShareContent(programId, tribeUri, title, description, thumbnailUri);
    }

}
