package tv.accedo.astro.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tribe.mytribe.R;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.error.PlayerErrorActivity;
import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * A single place for View specific utilities.
 */
public class ViewUtils {


    /**
     * Filled on first use by getImageConfig and never reset, so later config changes are not
     * picked up.
     */
    private static HashMap<String, String> imageServerParams;


    /**
     * Reports whether the application is running on a table or not
     *
     * @param context
     * @return <code>true</code> if running on a tablet; otherwise <code>false</code>
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }


    /**
     * Needs no Context. Returns false when BaseApplication has no instance yet.
     */
    public static boolean isTabletApp() {

        BaseApplication baseApplication = BaseApplication.getInstance();
        if (baseApplication != null) {
            return baseApplication.getResources().getBoolean(R.bool.isTablet);
        }

        return false;
    }

    /**
     * Apply screen orientation-related settings which depend on activity class and device type.
     * @param activity
     */
    public static void applyOrientation(Activity activity) {
        // Net effect: tablets are always sensor landscape; phones are portrait except
        // PlayerErrorActivity, which is sensor landscape.
        final boolean isTablet = ViewUtils.isTablet(activity.getResources());
        // Player error activity is always landscape on phones
        if (activity instanceof PlayerErrorActivity && !isTablet) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            // Other activities on phones and all activities on tablets
            if (isTablet) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
	
	
	public static void hideSystemUi(Window window) {
		// The LAYOUT_* flags lay content out as if the bars were hidden, so showing them does not
		// resize it. IMMERSIVE keeps the bars hidden until the user swipes from an edge.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE);
	}

	/**
	 * The bar is the gap between usable and real size, checked on the side first. E.g. real
	 * 1080x1920 and usable 1080x1794 give 1080x126.
	 */
	public static Point getNavigationBarSize(Context context) {
	    final Point appUsableSize = getDisplaySize(context);
	    final Point realScreenSize = getRealDisplaySize(context);

	    // navigation bar on the side
	    if (appUsableSize.x < realScreenSize.x) {
	        return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
	    }

	    // navigation bar at the bottom
	    if (appUsableSize.y < realScreenSize.y) {
	        return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
	    }

	    // navigation bar is not present
	    return new Point();
	}

	public static Point getDisplaySize(Context context) {
	    final Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    final Point size = new Point();
	    defaultDisplay.getSize(size);
	    return size;
	}

	public static Point getRealDisplaySize(Context context) {
	    final Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    final Point size = new Point();
	    // getRealSize includes system decorations and needs API 17 or later.
	    defaultDisplay.getRealSize(size);
	    return size;
	}

	/**
	 * Each call replaces all visibility flags. True leaves only LAYOUT_STABLE, which clears the
	 * hide flags set by hideSystemUi. False lays content out behind the status and navigation bars
	 * without hiding them.
	 */
	public static void setStableLayout(Window window, boolean stableOnly) {
		if (stableOnly) {
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		} else {
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			);
		}
	}



	/**
	 * Generates an image uri for the given source using width = 0 and no height.
	 * @param resKey the image source
	 * @return the image uri
	 */
    public static Uri buildImageUri(String resKey) {
		return buildImageUri(resKey, 0, 0);
	}

	/**
	 * Generates an image uri for the given parameters.
	 * @param resKey the image source
	 * @param height the height; only added when greater than 0
	 * @return the image uri with the provided parameters
	 */
    public static Uri buildImageUri(String resKey, int width, int height) {
		
		
		try {
			// A key that is already a gateway URL is unwrapped to its src value, so the gateway
			// URL is not nested inside itself. On a parse failure the key is used as given.
			resKey = extractSrcParam(resKey);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		// E.g. width 300 and height 0 give ...&src=KEY&width=300 with no height parameter.
		String url = getImageConfig().get("url") +
				"?token=" + getImageConfig().get("token") +
				"&portal=" + getImageConfig().get("portal") +
				"&src=" + Uri.encode(resKey) +
				"&width=" + width;

		if (height > 0){
			url +=  "&height=" + height;
		}
		
		// workaround for invalid uris with an extra encoded space as the last character
		url = url.replace(" ", "+");
		
		return Uri.parse(url);
	}
	
    /**
     * Like buildImageUri plus type=crop, but resKey is not unwrapped, so pass a plain source.
     */
    public static Uri buildCropImageUri(String resKey, int width, int height) {
		String url = getImageConfig().get("url") +
				"?token=" + getImageConfig().get("token") +
				"&portal=" + getImageConfig().get("portal") +
				"&src=" + resKey +
				"&width=" + width +
				"&type=crop";

		if (height > 0){
			url +=  "&height=" + height;
		}

		// workaround for invalid uris with an extra encoded space as the last character
		url = url.replace(" ", "+");

		return Uri.parse(url);
	}
	
	public static void loadImage(SimpleDraweeView draweeView, String resKey, int width) {
		// The view is shown only when resKey maps to an asset in the config; otherwise it is set
		// to GONE. Height 0 leaves the height parameter out.
		if (resKey != null && AppConfig.getInstance().getAssets().get(resKey) != null) {
			Uri imageUri = buildImageUri(AppConfig.getInstance().getAssets().get(resKey), width, 0);
			draweeView.setVisibility(View.VISIBLE);
			draweeView.setImageURI(imageUri);		
		} else if (draweeView != null) {
			draweeView.setVisibility(View.GONE);
		}
	}
	
	public static void loadImage(SimpleDraweeView draweeView, String resKey) {
		if (resKey != null && AppConfig.getInstance().getAssets().get(resKey) != null) {
			Uri imageUri = buildImageUri(AppConfig.getInstance().getAssets().get(resKey));
			draweeView.setVisibility(View.VISIBLE);
			draweeView.setImageURI(imageUri);		
		} else if (draweeView != null) {
			draweeView.setVisibility(View.GONE);
		}
	}
	
	public static void loadRawImage(SimpleDraweeView draweeView, String resKey) {
		if (resKey != null && AppConfig.getInstance().getAssets().get(resKey) != null) {
			// Uses the asset URL as is, bypassing the resizing gateway.
			Uri imageUri = Uri.parse(AppConfig.getInstance().getAssets().get(resKey));
			draweeView.setVisibility(View.VISIBLE);
			draweeView.setImageURI(imageUri);		
		} else if (draweeView != null) {
			draweeView.setVisibility(View.GONE);
		}
	}

    /**
     * Reports whether the application is running on a table or not
     *
     * @param resources
     * @return <code>true</code> if running on a tablet; otherwise <code>false</code>
     */
    public static boolean isTablet(Resources resources) {
        return resources.getBoolean(R.bool.isTablet);
    }
	
	/**
	 * Reports whether the current device has navigation bar or not
	 * @param context the context; must be an {@link Activity} on API 17 and above
	 * @return <code>true</code> if the device has navigation bar; otherwise <code>false</code>
	 */
	public static boolean hasNavigationBar(Context context){
		boolean hasNavBar = false;
		
		// From API 17, real and usable metrics differ by the bar size. Below that, having neither
		// a hardware menu key nor a back key is taken to mean an on-screen bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Check if device has navigation bar
		    Display d = ((Activity) context).getWindowManager().getDefaultDisplay();

		    DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		    d.getRealMetrics(realDisplayMetrics);

		    int realHeight = realDisplayMetrics.heightPixels;
		    int realWidth = realDisplayMetrics.widthPixels;

		    DisplayMetrics displayMetrics = new DisplayMetrics();
		    d.getMetrics(displayMetrics);

		    int displayHeight = displayMetrics.heightPixels;
		    int displayWidth = displayMetrics.widthPixels;

		    hasNavBar = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
		    
		}  else {
		    boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		    boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		    hasNavBar = !hasMenuKey && !hasBackKey;

		} 
		return hasNavBar;
	}
	
    /**
     * Method to set handle
     */
	public static void setHandle (String handle, TextView tvHandle){
		if (tvHandle != null && handle != null && handle.length() != 0){
			tvHandle.setText("@"+ handle);
		} else if (tvHandle != null) {
			tvHandle.setText("");
		}
	}
	
	/**
	 * Method to set follow button 
	 */
	public static void setFollowButton(boolean isFollowing, TextView tvFollow, LocalizedStringProvider service){
		int drawable;
		String text = "";
		
		if (isFollowing){
            drawable = R.drawable.error_action_button_bg;
            if (service != null) text = service.translate(tvFollow.getResources().getString(R.string.txtFollowing));
		} else {
            drawable = R.drawable.support_button_bg;
            if (service != null) text = service.translate(tvFollow.getResources().getString(R.string.txtFollow));
		}
		
		tvFollow.setBackgroundResource(drawable);
		int padding = (int) tvFollow.getResources().getDimension(R.dimen.who_to_follow_horizontal_space);
		tvFollow.setPadding(padding, 0, padding, 0);
		tvFollow.setText(text);

	}
	
	/**
	 * Load minion image
	 */
	public static void loadMinionImage(SimpleDraweeView draweeView) {
        ImageRequestBuilder.newBuilderWithResourceId(R.drawable.minion).build();
		Uri imageUri = Uri.parse(AppConfig.getInstance().getAssets().get("img_minion"));
		draweeView.setController(((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setUri(imageUri)
                .setAutoPlayAnimations(true))
                .build());
	}
	
	/**
	 * Extract source parameter from url 
	 */
	public static String extractSrcParam(String url) throws URISyntaxException {
		
		String result = url;
		
		if (url != null && getImageConfig().get("url") != null 
				&& url.indexOf(getImageConfig().get("url").replace("http://", "").replace("https://", "")) >= 0) {
			
			List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), "UTF-8");
			
			for (NameValuePair param : params) {
				if (param.getName().compareToIgnoreCase("src") == 0) return param.getValue(); 
			}
		}
		
		return result;
	}

	/**
	 * Apply grayscaled style to an {@link ImageView} object.
	 * @param imageView the imageview to be grayscaled
	 */
	public static void grayscale(ImageView imageView) {
		if (imageView == null) return;
		final ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 removes colour, alpha 128 of 255 gives about half opacity, and disabling
		// blocks clicks. restoreImage undoes all three.
		matrix.setSaturation(0);
		imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
		imageView.setAlpha(128);
		imageView.setEnabled(false);
	}

	/**
	 * Restore 'grayscaled' styled applied to an {@link ImageView} object.
	 * @param imageView the imageview to be restored
	 */
	public static void restoreImage(ImageView imageView) {
		if (imageView == null) return;
		imageView.setColorFilter(null);
		imageView.setAlpha(255);
		imageView.setEnabled(true);
	}

	/**
	 * Apply dimmed look to a {@link TextView}
	 * @param textView the view to dim
	 */
	public static void dimView(View textView) {
		if (textView == null) return;
		textView.setAlpha(0.5f);
		textView.setEnabled(false);
	}

	/**
	 * Revert dimmed style for a {@link TextView}
	 * @param textView the view to undim
	 */
	public static void undimView(View textView) {
		if (textView == null) return;
		textView.setAlpha(1.0f);
		textView.setEnabled(true);
	}

	/**
	 * Returns the image gateway configuration, falling back to defaults when it is not configured
	 * @return the image gateway configuration
	 */
	private static HashMap<String, String> getImageConfig() {
		try {
			// A lookup that throws or returns null falls back to the built-in defaults. Those
			// defaults are cached too, so the config is not asked again.
			if (imageServerParams == null) {
				imageServerParams = AppConfig.getInstance().getImageResizer();
			}
		} catch (Exception e) {}
		
		if (imageServerParams == null){
			imageServerParams = new HashMap<String, String>();
			imageServerParams.put("url", "http://images.example/Handler/ImageHandler.ashx");
			imageServerParams.put("token", "YOUR_IMAGE_TOKEN");
			imageServerParams.put("portal", "10");
		}
		
		return imageServerParams;
	}
	
	/**
	 * Formats a count in thousands with at most one decimal, e.g. "1.2k "
	 * @param count
	 * @return the formatted count
	 */
	public static String formatCount(final int count){
		String result = "";

		final int val = count;

		// Multiples of 100 skip BigDecimal: new BigDecimal(1.2) is slightly below 1.2, so
		// ROUND_FLOOR would give 1.1. E.g. 1200 gives "1.2k " and 1000 gives "1k ".
		if (val % 100 == 0){
			result = String.valueOf((double) val/1000).replace(".0", "") + "k ";
		} else {
			// Floors to one decimal: 1234 gives "1.2k ", 1050 gives "1k ", and counts under 100
			// give "0k ". Negatives round away from zero, so -1234 gives "-1.3k ".
			final BigDecimal bg = new BigDecimal( (double) val/(double) 1000);
			result = String.valueOf(bg.setScale(1, BigDecimal.ROUND_FLOOR).doubleValue()).replace(".0", "") + "k ";
		}

		return result;

	}
	
	/**
	 * Adjust header banner & header menu on initial view render for profile 
	 */
	public static void adjustHeaderLayout(final View rootView){
		if (rootView != null){
			// Every failure inside is swallowed, so a missing or differently typed view leaves the
			// layout as it was.
			try {
				final int[] headerLocation = { 0,0 };
				final int[] bannerLocation = { 0,0 };
				final SimpleDraweeView bannerImg = (SimpleDraweeView) rootView.findViewById(R.id.banner_img);
				final LinearLayout headerLinear = (LinearLayout) rootView.findViewById(R.id.nav_header_linear_layout);
				
				final RelativeLayout couponLayout  = (RelativeLayout) rootView.findViewById(R.id.coupon_layout);
				final RelativeLayout loggedInUserLayout  = (RelativeLayout) rootView.findViewById(R.id.logged_in_user_layout);
				final RelativeLayout visitingUserLayout  = (RelativeLayout) rootView.findViewById(R.id.visiting_user_layout);
				
				//top bottom margin for logged in user only
				if (couponLayout != null && loggedInUserLayout != null && visitingUserLayout != null){

					// Vertical margins apply only when the logged-in layout is the sole one
					// visible; in every other state they are zeroed.
					if (couponLayout.getVisibility() != View.VISIBLE 
							&& loggedInUserLayout.getVisibility() == View.VISIBLE 
							&& visitingUserLayout.getVisibility() != View.VISIBLE){
						try {

							final int margin = (int) rootView.getResources().getDimension(R.dimen.logged_in_user_top_bottom_margin);

							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loggedInUserLayout.getLayoutParams();
							
							params.setMargins(0, margin, 0, margin);
							loggedInUserLayout.setLayoutParams(params);
							
						} catch (Exception e){}
						
					} else {
						final RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams ) loggedInUserLayout.getLayoutParams();
						params.setMargins(0,0,0,0);
						loggedInUserLayout.setLayoutParams(params);
					}
					
				}
				
				if (headerLinear != null && bannerImg != null){
					headerLinear.getLocationInWindow(headerLocation);
					bannerImg.getLocationInWindow(bannerLocation);

					//Header height adjustments (banner & header off-sets)
					if (headerLinear.getMeasuredHeight() > 0){
						// Stretches the banner to the bottom of the header. E.g. measured height
						// 200, header top 300 and banner top 100 give 400. It runs only after
						// measurement, when the height is above 0.
						final int actualHeaderHeight = headerLinear.getMeasuredHeight() + (headerLocation[1] - bannerLocation[1]);
						if (bannerImg.getLayoutParams().height != actualHeaderHeight){
							bannerImg.getLayoutParams().height = actualHeaderHeight;
							bannerImg.requestLayout();
							bannerImg.invalidate();
						}
					}
				}

			} catch (Exception e){
			}
			
		}
	}
	
	public static void setStrokeColor(int color, View v, int strokeWidth){
		
		if (v != null){
			try {
				// Only a GradientDrawable as the current background gets the stroke; anything
				// else, or no background, is ignored.
				GradientDrawable bgShape =  (GradientDrawable) v.getBackground().getCurrent();
				bgShape.setStroke(strokeWidth,color);
			} catch (Exception e){ }
		}
	}


	/**
	 * Bind a {@link ContentTierEntry} to a {@link TextView} badge
	 * @param entry the content tier entry
	 * @param badge the {@link TextView} to bind to
	 * @param hide <code>true</code> to use GONE instead of INVISIBLE when the entry is null
	 */
	public static void bindTierBadge(ContentTierEntry entry, TextView badge, boolean hide) {
		if (badge == null) return;

		if (entry != null) {
			final GradientDrawable backgroundShape = (GradientDrawable) badge.getBackground();

			// A colour containing "null" keeps the drawable's existing colour. Other malformed
			// values make Color.parseColor throw IllegalArgumentException.
			if (entry.getColor() != null && !entry.getColor().contains("null")) {
				backgroundShape.setColor(Color.parseColor(entry.getColor()));
			}

			badge.setBackground(backgroundShape);
			badge.setText(entry.getText());
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(hide ? View.GONE : View.INVISIBLE);
		}
	}
	
}
