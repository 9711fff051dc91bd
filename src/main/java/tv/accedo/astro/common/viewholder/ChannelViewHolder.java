package tv.accedo.astro.common.viewholder;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import tv.accedo.astro.common.model.programs.ChannelStation;
import tv.accedo.astro.common.model.programs.EntertainmentProgram;
import tv.accedo.astro.common.model.programs.ChannelListing;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.repository.ChannelScheduleRepository;
import tv.accedo.astro.service.config.CmsService;

/**
 * Row for one channel that shows its next airing and is shaded when the program is not entitled.
 * Clicks go to the listener passed in, and the view's tag carries the matched station.
 */
public class ChannelViewHolder extends SimpleViewHolder {

    @BindView(R.id.channel_img)
    SimpleDraweeView mChannelImage;

    @BindView(R.id.channel_img_shade)
    SimpleDraweeView mChannelImageShade;

    @BindView(R.id.channel_name)
    TextView mChannelName;

    @BindView(R.id.program_name)
    TextView mProgramName;

    @BindView(R.id.air_time)
    TextView mAirTime;

    @BindView(R.id.content_tier_label)
    TextView contentTierLabel;

    private final View.OnClickListener clickListener;

    public ChannelViewHolder(View v, View.OnClickListener clickListener) {
        super(v);
        this.clickListener = clickListener;
        // This fills the @BindView fields, so it has to run before setProgram touches any view.
        ButterKnife.bind(this, v);
        v.setOnClickListener(this.clickListener);
    }

    public void setProgram(EntertainmentProgram program) {
        // This sorts the program's own listing list in place by ChannelListing's natural order.
        // The scan below takes the first future listing in that order.
        Collections.sort(program.getListings());

        // Get the coming up next by startTime > currentTime
        ChannelListing coming = null;
        for (ChannelListing item : program.getListings()) {
            if (item.getStartTime() > System.currentTimeMillis()) {
                coming = item;
                break;
            }
        }
        // fallback to the first one
        if (coming == null && program.getListings().size() > 0) {
            coming = program.getListings().get(0);
        }

        final String channelId = coming == null ? "" : coming.getStationId();


        // Look up the station for the program listing
        ChannelStation channel = null;
        for (ChannelStation station : ChannelScheduleRepository.getInstance().getStations()) {
            // Station ids are compared ignoring case. The first match wins.
            if (station.getId().equalsIgnoreCase(channelId)) {
                channel = station;
                break;
            }
        }
        if (channel != null) {
            mChannelImage.setImageURI(Uri.parse(channel.getThumbnailUrl()));
            mChannelName.setText(channel.getTitle());
            // The station object is the repository's, shared by every row on it, so it takes this
            // program's genre and title when this row is clicked, for whoever reads the tag.
            final ChannelStation station = channel;
            itemView.setOnClickListener(view -> {
                station.setDisplayGenre(program.getDisplayGenre());
                station.setProgramTitle(program.getTitle());
                clickListener.onClick(view);
            });
            itemView.setTag(channel);
        } else {
            mChannelImage.setImageURI((Uri) null);
            mChannelName.setText("");
            itemView.setOnClickListener(clickListener);
            itemView.setTag(null);
        }


        // Render the program title and coming up airtime
        mProgramName.setText(program.getTitle());
        // The label text is looked up in CmsService using the nextAt string as its key. Its
        // "{time}" placeholder is then replaced.
        mAirTime.setText(coming == null
                ? "" : formatAirTime(coming.getStartTime(), CmsService.getInstance().getString(itemView.getContext().getResources().getString(R.string.nextAt))));


        // When no station matches, the badge keeps whatever this holder showed before, and the
        // row is drawn unshaded.
        if (channel != null) {
            // Render the content tier badge
            ViewUtils.bindTierBadge(channel.getDisplayTier(), contentTierLabel, true);

            // Render the shade view when not entitled
            if (!channel.isProgramEntitled()) {
                mChannelImageShade.setVisibility(View.VISIBLE);

                mProgramName.setTextColor(mProgramName.getContext().getResources().getColor(R.color.shaded_title));
                itemView.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.vod_round_corner_bg_shaded));
            } else {
                mChannelImageShade.setVisibility(View.GONE);

                mProgramName.setTextColor(mProgramName.getContext().getResources().getColor(R.color.white));
                itemView.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.vod_round_corner_bg));
            }
        } else {
            mChannelImageShade.setVisibility(View.GONE);

            mProgramName.setTextColor(mProgramName.getContext().getResources().getColor(R.color.white));
            itemView.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.vod_round_corner_bg));
        }

    }


    /**
     * Builds the air time line in the default locale and time zone. For example, 8:30 PM on a
     * Friday gives " 8:30pm, Friday : " followed by the date in white, such as "5 Jan 2024". The
     * am/pm lowering only applies where the locale writes "AM"/"PM".
     */
    @SuppressLint("SimpleDateFormat")
    private Spanned formatAirTime(long time, String label) {
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("' 'h:mma', 'EEEE' : '");
        String dateFormatted = formatter.format(date);
        dateFormatted = dateFormatted.replace("AM", "am").replace("PM", "pm");

        SimpleDateFormat formatterDate = new SimpleDateFormat("d MMM yyyy");
        String dateDate = formatterDate.format(date);

        // The whole result is parsed as HTML, so markup in the CMS label is rendered.
        return Html.fromHtml(label.replace("{time}", dateFormatted) + "<font color='#ffffff'>" + dateDate + "</font>");
    }

}
