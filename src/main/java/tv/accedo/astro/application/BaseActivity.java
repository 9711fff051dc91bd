package tv.accedo.astro.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tribe.mytribe.R;

import javax.inject.Inject;

import butterknife.ButterKnife;
import dagger.Lazy;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.common.error.ErrorActivity;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.ScreenshotBlur;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.ProductFeedService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.repository.LogRepository2;
import tv.accedo.astro.service.implementation.AppGridStatusMonitorService;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * Base of every screen: injects the services, sets the layout from getLayoutResId, binds the
 * views and hands over to initialize. Subclasses that watch the server status register
 * serverDownReceiver and call startServerStatusCheck from onResume.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** How often startServerStatusCheck asks AppGrid for the status. */
    private static final long SERVER_STATUS_INTERVAL = 60000L;
    /** How long five fingers must stay down to count as a long press. */
    private static final long QUINTUPLE_PRESS_TIME = 1500L;

    public static CastManager castManager;

    @Inject
    protected Context context;
    @Inject
    protected Lazy<FeedService> networkServiceHLazy;
    @Inject
    protected Lazy<ProductFeedService> networkServiceJLazy;
    @Inject
    protected Lazy<UserListService> networkServiceKLazy;
    @Inject
    protected Lazy<UserListItemService> networkServiceLLazy;
    @Inject
    public Lazy<LocalizedStringProvider> translationService;
    @Inject
    protected Lazy<AppStateRepository> configRepository;
    @Inject
    protected Lazy<LogRepository2> logRepository;

    protected Handler handler;
    protected BroadcastReceiver serverDownReceiver;
    protected Runnable serverStatusCheck;

    private final Handler gestureHandler = new Handler();
    private final Runnable quintuplePress = new Runnable() {
        @Override
        public void run() {
            onQuintupleFingerLongPress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (castManager == null) {
            castManager = CastManager.getInstance();
        }
        injectDependencies();
        setContentView(getLayoutResId());
        ButterKnife.bind(this);
        initialize(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dialogs opened from anywhere attach to the screen in front.
        DialogHelper.setActivity(this);
    }

    @Override
    protected void onDestroy() {
        DialogHelper.releaseActivity(this);
        super.onDestroy();
    }

    /**
     * The store's purchase screen, opened by IabHelper.launchPurchaseFlow from this screen, answers
     * here; the helper hands its result to the purchase listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        tv.accedo.astro.iab.lib.IabHelper helper = tv.accedo.astro.iab.IabManager.getInstance().getHelper();
        if (helper != null && helper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void injectDependencies() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    protected int getLayoutResId() {
        return R.layout.activity_container;
    }

    protected void initialize(Bundle savedInstanceState) {
    }

    protected boolean shouldLoadUserList() {
        return true;
    }

    public String translate(String key) {
        return translationService.get().translate(key);
    }

    public String getTranslatedString(int resId) {
        return translate(getString(resId));
    }

    public FragmentManager fragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Opens home after a finished login; screens that should close on the way override this.
     */
    public void goToHome() {
        HomeActivity.start(this);
    }

    public void showFragment(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    /**
     * Shows a blurred copy of the current window in the given view, behind a screen that opens on
     * top of this one.
     */
    public void showBlurredBackground(ImageView view) {
        view.setImageBitmap(ScreenshotBlur.captureBlurredView(getWindow().getDecorView(), getWindow()));
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Asks AppGrid for the server status now and then every minute while the handler lives;
     * subclasses drop the handler in onPause.
     */
    protected void startServerStatusCheck() {
        if (handler == null) {
            handler = new Handler();
        }
        if (serverStatusCheck == null) {
            serverStatusCheck = new Runnable() {
                @Override
                public void run() {
                    AppGridStatusMonitorService.startMonitor(BaseActivity.this);
                    if (handler != null) {
                        handler.postDelayed(this, SERVER_STATUS_INTERVAL);
                    }
                }
            };
        }
        handler.removeCallbacks(serverStatusCheck);
        handler.post(serverStatusCheck);
    }

    /**
     * Called when five fingers rest on the screen for a while.
     */
    protected void onQuintupleFingerLongPress() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 5) {
            gestureHandler.postDelayed(quintuplePress, QUINTUPLE_PRESS_TIME);
        } else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            gestureHandler.removeCallbacks(quintuplePress);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Opens the maintenance screen when the status monitor reports the server down.
     */
    public class ServerDownReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("tv.accedo.astro.SERVER_DOWN".equals(intent.getAction())) {
                ErrorActivity.start(BaseActivity.this, ErrorType.MAINTENANCE, "ServerDown => " + BaseActivity.this.getClass().getSimpleName());
                finish();
            }
        }
    }
}
