/*
 * Routes navigation requests to screens. openProgram and openProduct start detail activities,
 * choosing the series, episode or movie screen by program type. Link-based calls turn a link into
 * a SideMenuElement.MenuPage and then start a matching activity with extras, show a fragment or
 * dialog inside a BaseNavigationActivity, or hand the link to AstroActivity. openPage and
 * openPageInFragment call each other: the fragment path falls back to openPage when no fragment or
 * dialog matches, and openPage sends COUPON links back to the fragment path with openAsPage false,
 * where createDefaultFragment supplies the coupon dialog. Every method is static and no state is
 * kept between calls.
 */
package tv.accedo.astro.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.channel.ChannelsActivity;
import tv.accedo.astro.channel.SportsActivity;
import tv.accedo.astro.channel.youtubevideo.YouTubeVideosActivity;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.customersupport.InAppBrowserFragment;
import tv.accedo.astro.detailpage.program.EpisodeDetailsActivity;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.detailpage.program.ShowDetailPageActivity;
import tv.accedo.astro.detailpage.specialcollection.SpecialCollectionDetailPageActivity;
import tv.accedo.astro.freevideopage.FreeVideoFragment;
import tv.accedo.astro.home.HomeFragment;
import tv.accedo.astro.onboarding.CouponFragment;
import tv.accedo.astro.playlist.PlayListActivity;
import tv.accedo.astro.playlist.PlayListDetailsActivity;
import tv.accedo.astro.profile.MyProfileActivity;
import tv.accedo.astro.programslisting.MoviesListingFragment;
import tv.accedo.astro.programslisting.TvShowsListingFragment;
import tv.accedo.astro.recentlywatch.RecentlyWatchedActivity;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.settings.SettingsFragment;
import tv.accedo.astro.watchlist.WatchlistActivity;

public class NavigationRouter {

    ///////////////////////////////////////////////////////////////////////////
    // Opens to Detail Page
    ///////////////////////////////////////////////////////////////////////////
    public static void openProgram(Context context, BaseProgram baseProgram, boolean isPlay){

        // The id is reduced by StringUtils.getLastPathSegment, but only the episode branch passes
        // it on; the series and movie branches receive the whole program object.
        String id = baseProgram.getId();
        id = StringUtils.getLastPathSegment(id);

        // Any program type other than SERIES or EPISODE falls through to the movie detail page.
        if(baseProgram.getProgramType() == AppConstants.ProgramType.SERIES){
            // Each branch casts context to Activity, so a Context that is not an Activity, such as
            // the application context, throws ClassCastException.
            ShowDetailPageActivity.launch((Activity) context, baseProgram, isPlay);
        }
        else if (baseProgram.getProgramType() == AppConstants.ProgramType.EPISODE){
            EpisodeDetailsActivity.start((Activity) context, id, null, baseProgram.getGuid(), null, isPlay);
        }
        else {
            MovieDetailsActivity.start((Activity) context, baseProgram, isPlay);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Opens to Special Collections Page
    ///////////////////////////////////////////////////////////////////////////
    public static void openProduct(Context context, Product product){
        String id = product.getId();
        // Same id reduction as in openProgram; the special collection page receives the reduced id
        // together with the program's guid as returned by getGuid.
        id = StringUtils.getLastPathSegment(id);
        SpecialCollectionDetailPageActivity.start((Activity) context, id, product.getGuid());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Opens to any page
    ///////////////////////////////////////////////////////////////////////////
    public static void openPage(Activity activity, String link, Bundle bundle){
        // Replacing a null bundle lets the WEBPAGE and intent branches call putString without a
        // null check, and AstroActivity always receives a non-null bundle.
        if (bundle == null) bundle = new Bundle();

        // A null link makes this method do nothing, whereas openPageInFragment with openAsPage
        // false shows HomeFragment for a null link.
        if (link != null) {
            final SideMenuElement.MenuPage page = SideMenuElement.MenuPage.from(link);

            Intent intent = null;

            // MenuPage.from must return a page for every non-null link, since switching on a null
            // enum value throws NullPointerException.
            switch (page){

                case CHANNELS:
                    intent = new Intent(activity, ChannelsActivity.class);
                    break;

                case SPORTS:
                    intent = new Intent(activity, SportsActivity.class);
                    break;

                case WATCHLIST:
                    intent = new Intent(activity, WatchlistActivity.class);
                    break;

                case RECENTLY_WATCHED:
                    intent = new Intent(activity, RecentlyWatchedActivity.class);
                    break;

                case PLAYLIST:
                    // The playlist page is the only one that reports a GTM event here, sent before
                    // its intent is built.
                    GtmEvent.builder()
                            .userAction()
                            .eventCategory("Global Menu")
                            .eventAction("Main Menu")
                            .eventLabel("Playlist")
                            .screenName("Playlist")
                            .send();
                    intent = new Intent(activity, PlayListActivity.class);
                    // The four flags and the profile read from AuthRepository at call time go in
                    // as extras, on top of the bundle and extraAppPath added below.
                    intent.putExtra("showall", false);
                    intent.putExtra("showfollow", false);
                    intent.putExtra("isMine", true);
                    intent.putExtra("show_hamburger",true);
                    intent.putExtra("profile", AuthRepository.getInstance().getCurrentProfile());
                    break;

                case PROFILE:
                    intent = new Intent(activity, MyProfileActivity.class);
                    break;

                case DETAILTVSHOW:
                    intent = new Intent(activity, EpisodeDetailsActivity.class);
                    break;

                case DETAILMOVIE:
                    intent = new Intent(activity, MovieDetailsActivity.class);
                    break;

                // WEBPAGE builds no intent, so the link travels as "deeplinkURL" in the bundle to
                // AstroActivity through the fallback branch below.
                case WEBPAGE:
                    bundle.putString("deeplinkURL", link);
                    break;

                case COUPON:
                    // The coupon is shown as a dialog only from a BaseNavigationActivity; from any
                    // other activity COUPON opens nothing, and the early return skips the
                    // AstroActivity fallback.
                    if (activity instanceof BaseNavigationActivity){
                        openPageInFragment((BaseNavigationActivity) activity, link, false, false, bundle);
                    }
                    return;

                // Pages without a case here, such as HOME or UNKNOWN, leave intent null and go to
                // AstroActivity.
                default:
                    break;
            }

            if (intent != null){
                // The link is stored as "extraAppPath" only on the activity-intent path; this put
                // and the deeplinkURL put both change the caller's own bundle.
                bundle.putString("extraAppPath", link);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }

            else {
                // AstroActivity receives the link directly plus the bundle, which for WEBPAGE
                // carries deeplinkURL.
                AstroActivity.start(activity, link, bundle);
            }

        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Opens a different Channel Separate Activity to the Page
    ///////////////////////////////////////////////////////////////////////////
    public static void openChannel(Activity activity, String channelId){
        Intent intent = new Intent(activity, ChannelsActivity.class);
        // The channel screen opens even for a null channelId, which is passed on as a null extra.
        intent.putExtra("selected_channel_id", channelId);
        activity.startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Launch YouTube
    ///////////////////////////////////////////////////////////////////////////
    public static void openYouTubeVideos(Activity activity, YouTubeItem item, List<YouTubeItem> youTubeItemRailList){
        Intent intent = new Intent(activity, YouTubeVideosActivity.class);
        intent.putExtra("selected_youtube_item", item);
        // The rail list is copied into an ArrayList, which Intent takes as a Serializable extra; a
        // null list throws NullPointerException here before any activity starts.
        intent.putExtra("selected_youtube_rails", new ArrayList<>(youTubeItemRailList));
        activity.startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Opens playlist details
    ///////////////////////////////////////////////////////////////////////////
    public static void openPlayList(Activity activity, PlayListItem playListItem) {
        PlayListDetailsActivity.launch(activity, playListItem, true);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Opens content within navigation activity component in its fragment
    ///////////////////////////////////////////////////////////////////////////

    public static void openPageInNavigation(BaseNavigationActivity activity, String link){
        // Passing openAsPage true routes straight to openPage, so addToBackStack is ignored and no
        // fragment is created; this variant passes no bundle.
        openPageInFragment(activity, link, false, true, null);
    }

    public static void openPageWithBundle(BaseNavigationActivity activity, String link, Bundle bundle){
        // Same route as openPageInNavigation but with the caller's bundle, which openPage may add
        // keys to.
        openPageInFragment(activity, link, false, true, bundle);
    }

    /**
     * With openAsPage false the order is a page fragment if one matches, else a dialog, else
     * openPage. For example a COUPON link yields no page fragment, so the CouponFragment dialog is
     * shown, while a CHANNELS link yields neither and ends in openPage, which starts
     * ChannelsActivity.
     */
    public static void openPageInFragment(BaseNavigationActivity activity, String link, boolean addToBackStack, boolean openAsPage, Bundle bundle){
        if (openAsPage){
            openPage(activity, link, bundle);
        }

        else {
            // Both factories run on every call, though the dialog is used only when no fragment
            // matches; for a null link both return objects and HomeFragment wins.
            BaseFragment fragment =  createPageFragment(link);
            DialogFragment dialog = createDefaultFragment(link);

            if (fragment != null){
                // The bundle, possibly null, becomes the fragment's arguments, and addToBackStack
                // is passed on to the activity.
                fragment.setArguments(bundle);
                activity.showFragmentWithBackStack(fragment, addToBackStack);
            }

            else if (dialog != null) {
                // The dialog is shown under the fixed tag "key".
                activity.showDialogFragment(dialog, "key");
            }

            else {
                openPage(activity, link, bundle);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Utilities
    ///////////////////////////////////////////////////////////////////////////
    private static BaseFragment createPageFragment(String link){

        // Stays null for pages with no fragment, which openPageInFragment treats as a signal to
        // try a dialog and then openPage.
        BaseFragment requestedFragment = null;

        if (link != null) {
            final SideMenuElement.MenuPage page = SideMenuElement.MenuPage.from(link);
            switch (page) {
                case HOME:
                    requestedFragment = new HomeFragment();
                    break;

                case TVSHOW:
                    requestedFragment = new TvShowsListingFragment();
                    break;

                case MOVIES:
                    requestedFragment = new MoviesListingFragment();
                    break;

                case SETTINGS:
                    requestedFragment = new SettingsFragment();
                    break;

                // UNKNOWN, like a null link below, falls back to the home fragment.
                case UNKNOWN:
                    requestedFragment = new HomeFragment();
                    break;

                case FREE_VIDEO:
                    requestedFragment = new FreeVideoFragment();
                    break;

                // In the fragment path a web page opens in InAppBrowserFragment, while openPage
                // sends the same link to AstroActivity with deeplinkURL.
                case WEBPAGE:
                    requestedFragment = new InAppBrowserFragment();
                    break;

                default:
                    break;

            }
        }

        else {
            requestedFragment = new HomeFragment();
        }

        return requestedFragment;
    }

    private static DialogFragment createDefaultFragment(String link){

        // Only COUPON yields a dialog; every other page returns null.
        DialogFragment requestedFragment = null;

        if (link != null) {
            final SideMenuElement.MenuPage page = SideMenuElement.MenuPage.from(link);
            switch (page) {
                case COUPON:
                    requestedFragment = CouponFragment.newInstance(false, null);
                    break;
                default:
                    break;

            }
        }

        else {
            // A null link gives a plain DialogFragment, but openPageInFragment never shows it
            // because createPageFragment returns HomeFragment for the same null link.
            requestedFragment = new DialogFragment();
        }

        return requestedFragment;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Utility
    ///////////////////////////////////////////////////////////////////////////
    public static SideMenuElement.MenuPage parseMenuPage(String link){
        // Public wrapper so callers can classify a link by the same MenuPage.from rule the router
        // uses.
        return SideMenuElement.MenuPage.from(link);
    }

}
