/*
 * Builds the pages of a hero carousel from a mixed list of HeroBannerProgram and Product items,
 * inflating a live-event, general or boxset layout for each. With more than one item, getCount
 * reports Integer.MAX_VALUE and instantiateItem maps each position back with a modulo, so the
 * pager scrolls endlessly. The constructor starts an asynchronous channel fetch. When the channels
 * arrive they are stored and notifyDataSetChanged is called; because getItemPosition returns
 * POSITION_NONE, every page is then rebuilt and live banners can show their channel logo. setItems
 * drops live banners whose listings have all ended and, on tablets, rotates the list, where each
 * page takes a third of the width.
 */
package tv.accedo.astro.common.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import rx.functions.Action1;

import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.channel.ChannelType;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.programs.HeroBannerProgram;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.model.programs.ChannelListing;
import tv.accedo.astro.common.utils.DeepLinkHandler;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.detailpage.program.EpisodeDetailsActivity;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.detailpage.program.ShowDetailPageActivity;
import tv.accedo.astro.home.InAppBrowserActivity;
import tv.accedo.astro.navigation.NavigationRouter;
import tv.accedo.astro.repository.AppLinkRepository;
import tv.accedo.astro.repository.ChannelScheduleRepository;
import tv.accedo.astro.service.config.CmsService;
import tv.accedo.astro.share.ShareContent;
import tv.accedo.astro.share.ShareUtils;

/**
 * An adapter for the carousel pager
 */
public class CarouselPagerAdapter extends PagerAdapter {


    private  LayoutInflater layoutInflater;
    /**
     * Items may be HeroBannerProgram or Product; for any other type instantiateItem adds nothing
     * and returns null.
     */
    private  List<Object> items;
    private  Activity activity;
    /**
     * Its layout height is overwritten by setBannerImage each time a page is built.
     */
    private View bannerContainer;
    /**
     * Stays null until the channel fetch succeeds, so live banners built before then show no logo
     * and their live button reports a video error.
     */
    private List<ChannelItem> channelItems;
    /**
     * Holds only the most recent dialog from showLoading; showing another replaces the reference.
     */
    private ProgressDialog progressDialog;

    /**
     * Reset and recomputed for each live banner, so click handlers capture a local copy rather
     * than reading this field later.
     */
    private ChannelItem selectedChannel;

    public CarouselPagerAdapter(Activity activity,
                                List<Object> items,
                                View bannerContainer) {

        this.items = items;

        this.activity = activity;
        this.layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bannerContainer = bannerContainer;
        // The fetch completes later; pages built before it finishes are rebuilt by the
        // notifyDataSetChanged in its callback.
        loadChannels();
    }

    /**
     * The true item count, used as the modulo divisor in instantiateItem; a null list gives 0.
     */
    public int getRealCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public int getCount() {

        // For example, 3 items report Integer.MAX_VALUE pages and page 7 shows item 7 % 3 = 1; a
        // single item reports 1 so it does not wrap.
        if (items == null || items.size() == 0) {
            return 0;
        } else  if (items.size() > 1) {
            return Integer.MAX_VALUE;
        }
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every notifyDataSetChanged therefore destroys and re-creates all pages instead of
        // keeping the existing ones.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = null;
        // Relies on the pager calling this only when getCount is above zero, since an empty list
        // would make this a division by zero.
        int pos = position % getRealCount();
        Object item = items.get(pos);
        if (item instanceof HeroBannerProgram) {
            final HeroBannerProgram program = (HeroBannerProgram) item;
            String subTitle = "";
            if (((HeroBannerProgram) item).isAdhoc()) { // live event banner
                view = layoutInflater.inflate(R.layout.carousel_live_item, container, false);
                CustomTextView liveButton = (CustomTextView) view.findViewById(R.id.live_now_btn);
                liveButton.setText( CmsService.getInstance().getString(activity.getResources().getString(R.string.btn_live_now)) );
                liveButton.applyStyle();

                CustomTextView shareButton = (CustomTextView) view.findViewById(R.id.social_share_btn);
                final List<ChannelListing> listings = program.getListings();

                selectedChannel = null;

                // The first channel whose id equals the station id of the first listing wins; if
                // none matches, selectedChannel stays null and the logo URI is null.
                if ( channelItems != null) {
                    for (int i = 0; i < channelItems.size(); i++) {
                        ChannelItem channel = channelItems.get(i);
                        if (listings != null && listings.size() > 0 && listings.get(0) != null && channel.getChannelId().equals(listings.get(0).getStationId())) { // find selected channel according station id
                            selectedChannel = channel;
                            break; // Stop finding if selected channel is found
                        }
                    }
                }
                SimpleDraweeView channelLogo = ((SimpleDraweeView)view.findViewById(R.id.channel_logo));
                Uri logoUrl = null;
                if ( selectedChannel != null) {
                    logoUrl = selectedChannel.getImageUri();
                }


                channelLogo.setImageURI(logoUrl);

                if (listings != null && listings.size() > 0 && listings.get(0) != null) {
                    SimpleDateFormat df;
                    final ChannelListing programListing = listings.get(0);
                    Date startDate = new Date(programListing.getStartTime());
                    Date endDate = new Date(programListing.getEndTime());
                    Date nowDate = new Date(System.currentTimeMillis());

                    // Defaults to the coming-soon text and switches to the now-showing text only
                    // when the current time falls inside the listing's window.
                    String nowShowingTxt = CmsService.getInstance().getString(activity.getResources().getString(R.string.txt_coming_soon_at));


                    // Both formats use the default locale; for example, a 14:05 start renders as
                    // "02:05PM" in an English locale, and the date as day, short month name and
                    // four-digit year.
                    df = new SimpleDateFormat("hh:mma");
                    String formattedTime = df.format(startDate);
                    df = new SimpleDateFormat("dd MMM yyyy");
                    String formattedDate = df.format(startDate);

                    // Live means start <= now < end; Date.compareTo returns -1 when now is earlier
                    // than the end.
                    if (nowDate.compareTo(startDate) >= 0 && nowDate.compareTo(endDate) == -1) {
                        liveButton.setVisibility(View.VISIBLE);
                        nowShowingTxt = CmsService.getInstance().getString(activity.getResources().getString(R.string.txt_now_showing_at));
                    } else {
                        liveButton.setVisibility(View.GONE);
                    }

                    // The CMS string is expected to hold the {time} and {date} placeholders;
                    // either one is left as is if missing.
                    subTitle = nowShowingTxt.replace("{time}", formattedTime)
                            .replace("{date}", formattedDate);

                    // Copied into a final local so the lambda keeps the channel that matched this
                    // page, not the one matched by a later page.
                    final ChannelItem savedChannel = selectedChannel;
                    liveButton.setOnClickListener(v -> {
                        if (savedChannel == null) {
                            MessageUtils.showSnackbar(CmsService.getInstance().getString(activity.getResources().getString(R.string.err_video_error)));
                        } else {
                            Date liveEndDate = new Date(programListing.getEndTime());
                            Date liveNowDate = new Date(System.currentTimeMillis());
                            Resources res = activity.getResources();
                            // The live window is checked again at click time because the page may
                            // have been built before the event started or may outlive its end.
                            // Outside the window, a dialog with only an OK button and empty
                            // listeners is shown instead.
                            if (liveNowDate.compareTo(startDate) >= 0 && liveNowDate.compareTo(liveEndDate) == -1) {

                                GtmUtils.trackBannerClick(savedChannel);
                                NavigationRouter.openChannel(activity, savedChannel.getChannelId());
                            } else {
                                DialogHelper.showConfirmDialog(
                                        CmsService.getInstance().getString(res.getString(R.string.txt_event_not_live_title)),
                                        CmsService.getInstance().getString(res.getString(R.string.txt_event_not_live_message)),
                                        CmsService.getInstance().getString(res.getString(R.string.txt_Ok)),
                                        null, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) { }
                                        }, cancelButton -> {
                                        }
                                );
                            }
                        }
                    } );
                    if (shareButton != null) {
                        shareButton.setOnClickListener(v -> {

                            // Shows a non-cancelable loading dialog, sends the share event, then
                            // asks AppLinkRepository to convert the link. On success the converted
                            // text is shared; on error the raw link is shared, and the dialog is
                            // dismissed in both cases.
                            ShareContent shareContent = ShareUtils.fromBaseProgram(program);
                            if (shareContent != null) {
                                showLoading(true);
                                GtmUtils.programUserActionBuilder(program)
                                        .eventAction("Share The Love")
                                        .send();

                                AppLinkRepository.getInstance().convertUrl(shareContent.getTitle(),
                                        shareContent.getLink(), shareContent.getDescription(),
                                        shareContent.getId(),
                                        shareContent.getImageUrl())
                                        .subscribe(response -> {
                                            showLoading(false);
                                            ShareUtils.shareText(activity, response);
                                        }, error -> {
                                            showLoading(false);

                                            // Fallback
                                            ShareUtils.shareText(activity, shareContent.getLink());
                                        });

                            } else {
                                MessageUtils.showSnackbar("Sorry, this share is not available.");
                            }
                        });
                    }
                }
            } else { // general banner
                // General banners take their subtitle from the secondary title and have no live
                // button, channel logo or share wiring.
                view = layoutInflater.inflate(R.layout.carousel_general, container, false);
                subTitle = ((HeroBannerProgram) item).getBannerSecondaryTitle();
            }
            // Both branches above assign the view, and assert only runs when assertions are
            // enabled.
            assert view != null;
            CustomTextView title = (CustomTextView) view.findViewById(R.id.title);
            title.setFont("BebasNeue-Regular.otf");
            String mainTitle = ((HeroBannerProgram) item).getBannerMainTitle();
            title.setText(mainTitle == null ? "" : mainTitle);

            SimpleDraweeView poster = (SimpleDraweeView) view.findViewById(R.id.banner_img);
            // The same square thumbnail is passed for both the phone and tablet arguments.
            setBannerImage(poster, ((HeroBannerProgram) item).getSquareThumnailUri(),
                    ((HeroBannerProgram) item).getSquareThumnailUri());

            TextView subtitle = (TextView) view.findViewById(R.id.sub_title);
            // The subtitle is parsed as HTML, so markup from the live text or the secondary title
            // is rendered; null becomes an empty string.
            subtitle.setText(Html.fromHtml(subTitle == null ? "" : subTitle));

            // The view itself is returned as the page key, which isViewFromObject matches by
            // identity.
            container.addView(view);

            view.setOnClickListener(v ->  {
                // Interaction type 2 opens a detail page chosen by program type, and only when a
                // guid is present; program types other than MOVIE, SERIES and EPISODE open
                // nothing.
                if (program.getInteractionType() == 2) { // show / movie / episode
                    if (program.getGuid() != null) {
                        // Live events are identified by the field isAdhoc and are not tracked here.
                        if (!program.isAdhoc()) { // do not deliver an event with isAdhoc-true

                            GtmUtils.trackBannerClick(program);
                        }


                        AppConstants.ProgramType CONTENT_TYPE = program.getProgramType();
                        if (CONTENT_TYPE == AppConstants.ProgramType.MOVIE) {
                            MovieDetailsActivity.start(activity, program, false);
                        } else if (CONTENT_TYPE == AppConstants.ProgramType.SERIES) {
                            ShowDetailPageActivity.launch(activity, program,  false);
                        } else if (CONTENT_TYPE == AppConstants.ProgramType.EPISODE) {
                            EpisodeDetailsActivity.start(this.activity, program.getId(), null,
                                    String.valueOf(program.getGuid()), null, false);
                        }
                    }
                } else if (program.getInteractionType() == 3) {
                    String externalLinkUrl = program.getExternalLinkUrl();

                   GtmUtils.trackBannerCampaign(program);

                    if (externalLinkUrl != null && externalLinkUrl.startsWith("tribe://")) {
                        openTribeLink(externalLinkUrl);
                    } else {
                        openExternalUrl(externalLinkUrl);
                    }
                }
            });
        } else if (item instanceof  Product) {
            final Product product = (Product)item;
            view = layoutInflater.inflate(R.layout.carousel_boxset_item, container, false);

            assert view != null;
            CustomTextView title = (CustomTextView) view.findViewById(R.id.title);
            title.setFont("BebasNeue-Regular.otf");
            String mainTitle = product.getAstro$bannerMainTitle();
            // Falls back to the product's plain title when no banner main title is set.
            title.setText( mainTitle == null ? product.getTitle() : mainTitle);

            SimpleDraweeView poster = (SimpleDraweeView) view.findViewById(R.id.banner_img);
            String imageUrl = product.getFirstImageUrl();
            setBannerImage(poster, Uri.parse(imageUrl), Uri.parse(imageUrl));

            TextView description = (TextView) view.findViewById(R.id.description);

            description.setText(product.getDescription());
            String subtitleStr = product.getAstro$bannerSecondaryTitle();
            // The subtitle is set only when present; otherwise the layout's default text is left
            // in place.
            if (subtitleStr != null) {
                TextView subtitle = (TextView) view.findViewById(R.id.sub_title);
                subtitle.setText(subtitleStr);
            }
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product opens only when it has a guid, but the click is tracked either
                    // way.
                    if (product.getGuid() != null) {
                        NavigationRouter.openProduct(activity, product);
                    }

                    GtmUtils.trackBannerClick(product);
                }
            });
        }


        // Null for item types other than HeroBannerProgram and Product.
        return view;
    }

    private void openTribeLink(String tribeUrl) {
        try {
            // A new handler is created only when there is none or the previous one was cancelled;
            // otherwise the click is ignored. Any exception from creating or navigating is
            // swallowed.
            if (linkLauncher == null || (linkLauncher != null && linkLauncher.isCancelled())) {
                linkLauncher = new DeepLinkHandler(tribeUrl, false);
                linkLauncher.setActivity(activity);
                linkLauncher.navigate();
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    private  DeepLinkHandler linkLauncher;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    /**
     * Does not call notifyDataSetChanged itself. removeExpiredListings edits the given list in
     * place, while rotateItems then swaps in a new list, after which the caller's list is no
     * longer shared.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        removeExpiredListings();
        if ((activity != null) && ViewUtils.isTablet(activity.getResources())) {
            rotateItems();
        }
    }

    @Override
    public float getPageWidth(int position) {
        if (ViewUtils.isTablet(activity.getResources())) {
            // Three pages fit side by side on tablets.
            return 1f/3f;
        }
        return super.getPageWidth(position);
    }


    /**
     * On phones the poster is square and the container height is the screen width, for example
     * 1080 px on a 1080 px-wide screen. On tablets, width and height are both a third of the
     * screen width, so the ratio is 1 and the container height equals that width, for example 400
     * px on a 1200 px-wide screen.
     */
    private void setBannerImage(SimpleDraweeView poster, Uri mobileUri, Uri stabletUri) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        if(ViewUtils.isTablet(activity.getResources())) {
            width = size.x/3;
            height = width;
        }
        float aspectRatio = (float)width /(float) height;

        if(ViewUtils.isTablet(activity.getResources())) {
            poster.setAspectRatio(aspectRatio);
            //Tablet
            bannerContainer.getLayoutParams().height = (int) (aspectRatio * height);
            poster.setImageURI(stabletUri);

        } else {
            poster.setAspectRatio(1f);
            bannerContainer.getLayoutParams().height = width ;
            poster.setImageURI(mobileUri);
        }
    }

    private void loadChannels () {
       // Fetch errors are ignored, which leaves channelItems null.
       ChannelScheduleRepository.getInstance().fetchChannels(false, ChannelType.ALL).subscribe(
                new Action1<List<ChannelItem>>() {
                    @Override
                    public void call(List<ChannelItem> channelItems) {
                        CarouselPagerAdapter.this.channelItems = channelItems;
                        notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }
        );
    }

    /**
     * Moves the last item to the front, for example [A, B, C] becomes [C, A, B]. A null or empty
     * list becomes an empty list.
     */
    private void rotateItems() {
        List<Object> newItems = new ArrayList<Object>();
        try {
            if (items != null && items.size() > 0) {
                newItems.add(items.get(items.size()-1));
                for(int ii=0; ii<items.size()-1; ii++) {
                    newItems.add(items.get(ii));
                }
            }
            items = newItems;
        } catch (Exception e) {
        }
    }

    /**
     * Only live-event banners are touched: their listings are cut to those not yet ended, and a
     * banner with none left is removed through the iterator so the list can be edited while
     * looping.
     */
    private void removeExpiredListings() {

        for(Iterator<Object> i = items.iterator(); i.hasNext(); ) {
            Object object = i.next();

            if (object instanceof HeroBannerProgram) {
                HeroBannerProgram item = (HeroBannerProgram) object;
                if (item.isAdhoc()) {
                    List<ChannelListing> newListings = filterFutureListings(item.getListings());
                    item.setListings(newListings);
                    if(newListings.size() == 0) {
                        i.remove();
                    }
                }
            }
        }
    }

    /**
     * Keeps non-null listings whose end time is not before now; a null list gives an empty result,
     * which makes the caller drop the banner.
     */
    private List<ChannelListing> filterFutureListings(List<ChannelListing> listings) {

        List<ChannelListing> newListings = new ArrayList<ChannelListing>();

        if (listings != null) {
            for (ChannelListing listing : listings) {
                if (listing != null && listing.getEndTime() >= new Date().getTime()) {
                    newListings.add(listing);
                }
            }
        }

        return newListings;
    }

    /**
     * A null or empty URL does nothing.
     */
    private void openExternalUrl(String externalUrl){
        if(StringUtils.isEmpty(externalUrl)){
            return;
        }
        if (activity != null) {
            InAppBrowserActivity.start(activity, externalUrl);
        }
    }

    /**
     * The dialog cannot be cancelled by the user, so every show must be followed by
     * showLoading(false).
     */
    private void showLoading(Boolean show) {
        if (show) {
            progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else if ( progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
