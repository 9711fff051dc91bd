/*
 * Shows the onboarding pages as a vertical pager, one page per Boarding entry from AppConfig, and
 * sends the user on to the next screen after the last page. onCreateView loads the list, sizes the
 * adapter and the page indicator from it, and registers the page listener. From then on the next
 * button and the page listener share the current position, the nextClicked flag and
 * maxPageReached. Together they keep the button label, the indicator and the GTM screen and Next
 * events in step. Leaving the last page starts HomeActivity or AccountActivity and finishes the
 * host activity.
 */
package tv.accedo.astro.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.util.List;

import tv.accedo.astro.analytics.clevertap.CleverTapEvents;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.common.model.onboarding.Boarding;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.VerticalPagerIndicator;
import tv.accedo.astro.common.view.VerticalViewPager;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.AppConfig;

public class OnBoardingFragment extends BaseOnBoardingFragment {
    @BindView(R.id.next_btn)
    CustomTextView nextBtn;
    @BindView(R.id.view_pager)
    VerticalViewPager viewPager;
    /**
     * Onboarding pages in display order, loaded in onCreateView; the adapter and the page listener
     * read it by position, so it must be set before the pager shows.
     */
    private List<Boarding> boardings;
    /**
     * Cached size of boardings; both the adapter count and the last-page test in onNextButton use
     * it.
     */
    private int pageCount;
    private VerticalPagerIndicator pagerIndicator;
    /**
     * One-based number of the furthest page counted as reached; it starts at 1 for the first page,
     * and onPageSelected compares it with position + 1 to tell forward moves from others.
     */
    private int maxPageReached = 1;
    /**
     * Set by onNextButton just before it advances the pager and cleared by onPageSelected, so a
     * page change seen while it is true is credited to the button and not to a swipe.
     */
    private boolean nextClicked;

    public static OnBoardingFragment newInstance() {
        return new OnBoardingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_on_boarding, container, false);
        ButterKnife.bind(this, view);

        // The list comes from the app config; pageCount and the adapter depend on it, so an empty
        // list gives a pager with no pages.
        boardings = AppConfig.getInstance().getOnboarding();

        pageCount = boardings.size();
        BoardingPagerAdapter pagerAdapter = new BoardingPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        pagerIndicator = (VerticalPagerIndicator) view.findViewById(R.id.pager_indicator);
        // The indicator gets one drawable per dot state, then is sized to pageCount and starts on
        // item 0 so it lines up with the pager's first page.
        pagerIndicator.setIndicatorDrawables(R.drawable.on_board_indicator_normal, R.drawable.on_board_indicator_highlighted);
        pagerIndicator.setPageSize(pageCount);
        pagerIndicator.setCurrentItem(0);


        // Registered after the adapter is set; from here on each page selection updates the
        // indicator, the button label and the analytics.
        viewPager.addOnPageChangeListener(pageChangeListener);

        CleverTapEvents.trackViewOnboarding();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Labels the button for page 0 here, since the listener only relabels it on page changes;
        // the guard skips this when the list is empty.
        if (boardings != null && boardings.size() > 0) {
            nextBtn.setText(activity.translate(boardings.get(0).getButton()));
        }

        GtmEvent.builder()
                .openScreen("Onboarding Screen 1")
                .send();
    }

    /**
     * Sends a GTM Skip user action for the visible page; the screen name is one-based, so item 0
     * reports as "Onboarding Screen 1".
     */
    @Override
    void applyTextStyle(CustomTextView customTextView) {
        String screenName = "Onboarding Screen " + (viewPager.getCurrentItem() + 1);

        GtmEvent.builder()
                .screenName(screenName)
                .eventCategory(screenName).userAction()
                .eventAction("Skip")
                .eventLabel("Skip")
                .send();

    }

    @OnClick(R.id.next_btn)
    void onNextButton(View v) {
        // Screen names are one-based: on item 2 this reports "Onboarding Screen 3".
        String screenName = "Onboarding Screen " + (viewPager.getCurrentItem() + 1);

        GtmEvent.builder()
                .screenName(screenName)
                .eventCategory(screenName).userAction()
                .eventAction("Next")
                .eventLabel("Next")
                .send();

        // Set before the pager moves so onPageSelected does not also log this move as a swipe.
        nextClicked = true;
        // Not yet on the last page, so advance one page. With 4 pages, items 0 to 2 advance and
        // item 3 falls through to leave onboarding.
        if (viewPager.getCurrentItem() < pageCount - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            // On the last page a logged-in user, or any user when guest access is enabled, goes to
            // home; otherwise the account screen opens.
            if (AuthRepository.getInstance().isLoggedIn()) {
                HomeActivity.start(getActivity());
            } else {
                if (AppConfig.getInstance().isGuestEnabled()) {
                    HomeActivity.start(getActivity());
                } else {
                    AccountActivity.start(getActivity());
                }
            }
            // The host activity is finished so onboarding does not stay on the back stack behind
            // the next screen.
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only onPageSelected does work; it keeps the indicator, the button label and the analytics in
     * step with the visible page.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            pagerIndicator.setCurrentItem(position);

            // position indexes boardings directly, so the adapter count and this list must stay
            // the same size.
            Boarding newBoarding = boardings.get(position);
            nextBtn.setText(translateKey(newBoarding.getButton()));

            // A forward step raises maxPageReached to the new one-based page. Trace: from item 0
            // to 1, 1 < 2 so it becomes 2; back to 0, 2 < 1 fails and it drops to 1; forward to 1
            // again raises it to 2 once more.
            if (maxPageReached < position + 1) {
                maxPageReached = position + 1;

                // a forward move not caused by the next button is a swipe
                if (!nextClicked) {
                    // position is zero-based here, so this names the page being left: a swipe from
                    // item 0 to item 1 reports "Onboarding Screen 1".
                    String screenName = "Onboarding Screen " + position;
                    GtmEvent.builder().screenName(screenName)
                            .eventCategory(screenName).userAction()
                            .eventAction("Next")
                            .eventLabel("Next")
                            .send();
                }
            } else {
                maxPageReached--;
            }

            // Cleared on every selection so the flag covers only the one page change that followed
            // the button press.
            nextClicked = false;

            // Every selected page also logs an open-screen event with its one-based number.
            GtmEvent.builder()
                    .openScreen("Onboarding Screen " + (position + 1))
                    .send();
        }
    };

    /**
     * Builds one view per Boarding entry; the pager's key object for each page is that view
     * itself, which isViewFromObject compares by identity.
     */
    private class BoardingPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = createItemView(container, position);

            return itemView;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Inflates with no parent and then adds the view to the container itself, as
         * instantiateItem must; destroyItem removes it again.
         */
        public View createItemView(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.on_boarding_item, null);
            // This local shadows the field, so the outer list is reached through
            // OnBoardingFragment.this.
            Boarding boardings = OnBoardingFragment.this.boardings.get(position);

            CustomTextView title = (CustomTextView) itemView.findViewById(R.id.title);
            title.setFont("BebasNeue-Regular.otf");

            CustomTextView subTitle = (CustomTextView) itemView.findViewById(R.id.sub_title);

            subTitle.setText(translateKey(boardings.getDesc()));
            title.setText(translateKey(boardings.getTitle()));
            SimpleDraweeView bannerImg = (SimpleDraweeView) itemView.findViewById(R.id.banner_img);

            // isTablet comes from the base fragment and picks which image URL is loaded; the
            // display width is passed as the load size.
            String imageUrl = isTablet ? boardings.getImageTablet() : boardings.getImagePhone();
            ViewUtils.loadImage(bannerImg, imageUrl, ViewUtils.getDisplaySize(activity).x);


            container.addView(itemView);

            return itemView;
        }
    }
}
