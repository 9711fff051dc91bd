package tv.accedo.astro.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.tribe.mytribe.R;

import java.util.List;

import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.common.adapter.ChannelAdapter;
import tv.accedo.astro.navigation.NavigationRouter;

/**
 * Home band of live channels. A click sends the band's analytics event and opens the channels
 * page with that channel selected; the view's context must be an Activity.
 */
public class ChannelBandView extends AbstractBandView<ChannelAdapter, ChannelItem> {

    public ChannelBandView(Context context) {
        super(context);
    }

    public ChannelBandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelBandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ChannelAdapter createAdapter(List<ChannelItem> data) {
        return new ChannelAdapter(data);
    }

    @Override
    protected void bindAdapter(ChannelAdapter adapter, List<ChannelItem> data) {
        // setChannels only swaps the list, so the redraw is asked for here.
        adapter.setChannels(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onItemClick(ChannelItem item) {
        sendGtmEvent(titleView.getText().toString(), "Channels", item.getChannelName(), item.getChannelId(), item.getGenre());
        NavigationRouter.openChannel((Activity) getContext(), item.getChannelId());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vod_band;
    }
}
