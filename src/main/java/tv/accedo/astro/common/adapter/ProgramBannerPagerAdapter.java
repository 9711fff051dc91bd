/*
 * Feeds a ViewPager banner slider with one page per program; each page inflates a banner image and
 * opens the matching detail screen on tap. With more than one program, the pager reports an
 * effectively endless count. Each position is then wrapped back onto the list with getRealCount,
 * which subclasses supply and which must be non-zero whenever pages are created.
 */
package tv.accedo.astro.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.util.List;

import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.detailpage.program.EpisodeDetailsActivity;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.detailpage.program.ShowDetailPageActivity;

/**
 * Program Banner Slider Pager Adapter
 */
public abstract class ProgramBannerPagerAdapter extends PagerAdapter {

    private List<? extends BaseProgram> programs;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Points at the image of the most recently instantiated page, which the pager may create ahead
     * of the visible one.
     */
    public SimpleDraweeView bannerImage;

    public ProgramBannerPagerAdapter(Context context, List<? extends BaseProgram> programs) {
        this.programs = programs;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        if (programs != null && programs.size() == 1) {
            return 1;
        } else if (programs != null && programs.size() > 1) {
            // A huge count lets the pager keep swiping, and instantiateItem wraps each position
            // back onto the list.
            return Integer.MAX_VALUE;
        }else
            return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With a getRealCount of 3, position 7 maps to program 1.
        final int realPos = position % getRealCount();

        final View view = inflater.inflate(R.layout.tvshows_pager, container, false);
        assert view != null;

        final BaseProgram program = (programs.get(realPos));
        bannerImage = (SimpleDraweeView) view.findViewById(R.id.banner_img);
        bannerImage.setImageURI(program.getWideThumnailUri());
        container.addView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConstants.ProgramType programType = program.getProgramType();
                // Programs without a guid show a message and open nothing. With a guid, types
                // other than movie, series and episode open nothing but are still tracked.
                if (program.getGuid() == null) {
                    MessageUtils.showSnackbar("Empty Program Id");
                    return;
                } else {
                    if (programType == AppConstants.ProgramType.MOVIE) {
                        // The context passed to the constructor must be an Activity for these
                        // launches.
                        MovieDetailsActivity.start((Activity) context, program, false);
                    } else if(programType == AppConstants.ProgramType.SERIES){
                        ShowDetailPageActivity.launch((Activity) context ,program,false);
                    }else if(programType == AppConstants.ProgramType.EPISODE) {
                        EpisodeDetailsActivity.start((Activity) context, String.valueOf(program.getId()), null, String.valueOf(program.getGuid()), null, false);
                    }
                    GtmUtils.trackBannerClick(program);
                }
            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, which destroyItem removes from the container.
        return view == object;
    }

    public abstract int getRealCount();

}
