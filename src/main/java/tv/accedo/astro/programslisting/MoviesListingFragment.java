/*
 * Movies variant of the program listing fragment. It supplies the movies menu page, the movies
 * carousel feed from AppConfig, the page title, and "Movies" as screen name and category, and it
 * opens movie details when a card is tapped.
 */
package tv.accedo.astro.programslisting;

import android.app.Activity;
import android.view.View;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.appgrid.ThePlatformConfig;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.service.config.AppConfig;

/**
 * Fragment that shows a listing of movies.
 */

public class MoviesListingFragment extends ProgramsListingFragment {

    @Override
    protected SideMenuElement.MenuPage getMenuPage() {
        return SideMenuElement.MenuPage.MOVIES;
    }

    @Override
    protected ThePlatformConfig.Feed getCarouselFeed() {
        return AppConfig.getInstance().getThePlatformConfig().getMoviesCarousel();
    }


    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.page_movies);
    }

    /**
     * The base handling runs first, then movie details start without the flag set; the view's
     * context must be an Activity or the cast fails.
     */
    @Override
    public void onProgramClicked(View view, BaseProgram program) {
        super.onProgramClicked(view, program);
        MovieDetailsActivity.start((Activity) view.getContext(), program, false);
    }

    @Override
    protected String getScreenName() {
        return "Movies";
    }

    @Override
    protected String getScreenCategory() {
        return "Movies";
    }
}
