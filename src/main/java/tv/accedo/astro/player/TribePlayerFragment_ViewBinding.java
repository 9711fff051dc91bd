/*
 * Binds thirteen views of a TribePlayerFragment from its inflated layout into the fragment's
 * fields and clears them again on unbind. Each lookup goes through findRequiredViewAsType, so a
 * view must exist under that id with that type or binding fails with an exception naming the
 * field. A view added to the fragment needs a line in both the constructor and unbind.
 */
package tv.accedo.astro.player;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

public class TribePlayerFragment_ViewBinding implements Unbinder {
    private TribePlayerFragment target;

    @Override
    public void unbind() {
        final TribePlayerFragment target = this.target;
        // A second unbind throws, since the first one set target to null before clearing the
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After every bound field is set to null, the fragment no longer holds references to the
        // old views.
        target.rlMain = null;
        target.llVideoPlayerStats = null;
        target.tvContentId = null;
        target.tvContentName = null;
        target.tvPlayerState = null;
        target.tvPaused = null;
        target.tvElapsedTime = null;
        target.tvVideoBitrate = null;
        target.tvVideoSize = null;
        target.tvSubtitle = null;
        target.tvAudio = null;
        target.tvAdCountdownTimer = null;
        target.tvManifestUrl = null;
    }

    public TribePlayerFragment_ViewBinding(TribePlayerFragment target, View view) {
        // target is stored first so that unbind can later find and clear the same fragment.
        this.target = target;

        target.rlMain = Utils.findRequiredViewAsType(view, R.id.rl_ftp_main, "field 'rlMain'", RelativeLayout.class);
        target.llVideoPlayerStats = Utils.findRequiredViewAsType(view, R.id.ll_ftp_video_player_stats, "field 'llVideoPlayerStats'", LinearLayout.class);
        target.tvContentId = Utils.findRequiredViewAsType(view, R.id.tv_ftp_content_id, "field 'tvContentId'", TextView.class);
        target.tvContentName = Utils.findRequiredViewAsType(view, R.id.tv_ftp_content_name, "field 'tvContentName'", TextView.class);
        target.tvPlayerState = Utils.findRequiredViewAsType(view, R.id.tv_ftp_player_state, "field 'tvPlayerState'", TextView.class);
        target.tvPaused = Utils.findRequiredViewAsType(view, R.id.tv_ftp_paused, "field 'tvPaused'", TextView.class);
        target.tvElapsedTime = Utils.findRequiredViewAsType(view, R.id.tv_ftp_elapsed_time, "field 'tvElapsedTime'", TextView.class);
        target.tvVideoBitrate = Utils.findRequiredViewAsType(view, R.id.tv_ftp_video_bitrate, "field 'tvVideoBitrate'", TextView.class);
        target.tvVideoSize = Utils.findRequiredViewAsType(view, R.id.tv_ftp_video_size, "field 'tvVideoSize'", TextView.class);
        target.tvSubtitle = Utils.findRequiredViewAsType(view, R.id.tv_ftp_subtitle, "field 'tvSubtitle'", TextView.class);
        target.tvAudio = Utils.findRequiredViewAsType(view, R.id.tv_ftp_audio, "field 'tvAudio'", TextView.class);
        target.tvAdCountdownTimer = Utils.findRequiredViewAsType(view, R.id.tv_ftp_ad_countdown_timer, "field 'tvAdCountdownTimer'", TextView.class);
        target.tvManifestUrl = Utils.findRequiredViewAsType(view, R.id.tv_ftp_manifest_url, "field 'tvManifestUrl'", TextView.class);
    }
}
