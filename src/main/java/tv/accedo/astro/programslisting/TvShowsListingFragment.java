/*
 * TV shows variant of the listing fragment. It returns the TVSHOW menu page, the TV shows carousel
 * feed from AppConfig, the page title, and "TV Shows" as screen name and category, and it opens
 * the show detail page when a card is tapped.
 */
package tv.accedo.astro.programslisting;

import android.app.Activity;
import android.view.View;

import com.tribe.mytribe.R;

import java.util.List;

import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.appgrid.ThePlatformConfig;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.detailpage.program.ShowDetailPageActivity;
import tv.accedo.astro.service.config.AppConfig;

/**
 * Fragment that shows a listing of tv shows.
 */

public class TvShowsListingFragment extends ProgramsListingFragment {

    @Override
    protected SideMenuElement.MenuPage getMenuPage() {
        return SideMenuElement.MenuPage.TVSHOW;
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    protected void showPrograms(List<? extends BaseProgram> programs) {
        super.showPrograms(programs);

    }

    @Override
    protected ThePlatformConfig.Feed getCarouselFeed() {
        return AppConfig.getInstance().getThePlatformConfig().getTvShowsCarousel();
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.page_tvshows);
    }

    /**
     * The base handling runs first, then the show page launches without the flag set; the view's
     * context must be an Activity.
     */
    @Override
    public void onProgramClicked(View view, BaseProgram program) {
        super.onProgramClicked(view, program);
        ShowDetailPageActivity.launch((Activity) view.getContext(), program, false);
    }

    @Override
    protected String getScreenName() {
        return "TV Shows";
    }

    @Override
    protected String getScreenCategory() {
        return "TV Shows";
    }
}
