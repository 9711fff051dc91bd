package tv.accedo.astro.application;

import android.provider.Settings;

import com.facebook.FacebookSdk;
import com.facebook.soloader.SoLoader;

import org.robolectric.Shadows;

/**
 * The app's own Application as the Robolectric host runs it: the host has no native libraries,
 * so Fresco's SoLoader runs in its test mode, and the host device gets an Android id (the
 * preferences are salted with it, and the JDK's PBEWithMD5AndDES wants an 8-byte salt), and
 * the Facebook SDK is started as its content provider would start it; everything else is
 * BaseApplication's. It stands for a device without Play services' advertising-id service.
 */
public class HostApplication extends BaseApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d");
        // A device without Play services refuses the advertising-id service that the Facebook SDK
        // binds to before it queues an app event; the host would accept the bind and never answer.
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
        // On a device the manifest's FacebookInitProvider starts the SDK; the host creates no
        // providers, so it is started here the same way.
        FacebookSdk.sdkInitialize(this);
    }
}
