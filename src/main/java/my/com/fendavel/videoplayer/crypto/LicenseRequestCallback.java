package my.com.fendavel.videoplayer.crypto;

import android.net.Uri;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.util.Collections;
import java.util.UUID;

/**
 * The MediaDrmCallback that ExoVideoPlayer hands to its DRM session manager. Provisioning goes to
 * Decryptor.decryptWithKey with the provisioning server URL, key requests to Decryptor.decrypt
 * with the license challenge. Whatever the Decryptor throws reaches the player as a
 * MediaDrmCallbackException.
 */
public class LicenseRequestCallback implements MediaDrmCallback {

    private final Decryptor decryptor;

    public LicenseRequestCallback(Decryptor decryptor) {
        this.decryptor = decryptor;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        try {
            return decryptor.decryptWithKey(request.getDefaultUrl(), request.getData());
        } catch (Exception e) {
            throw failure(request.getDefaultUrl(), e);
        }
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        try {
            return decryptor.decrypt(request.getData());
        } catch (Exception e) {
            throw failure(request.getLicenseServerUrl(), e);
        }
    }

    private static MediaDrmCallbackException failure(String url, Exception cause) {
        Uri uri = Uri.parse(url == null ? "" : url);
        return new MediaDrmCallbackException(new DataSpec(uri), uri, Collections.emptyMap(), 0, cause);
    }
}
