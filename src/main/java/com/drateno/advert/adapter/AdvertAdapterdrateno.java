/*
 * Fakes a network entirely with Android views. Each load call sets a flag and reports success
 * within the same call, and nothing clears the flags, so an ad counts as loaded from its first
 * load request onward. Interstitial, video and splash each open a full-screen dialog through
 * showFullScreen. Banner and native add a placeholder view to the activity's content frame. The
 * adapter keeps one reference for each of those two, so a new show replaces the old view. The
 * privacy and lifecycle hooks do nothing.
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drateno.advert.AdEventListener;
import com.drateno.advert.AdLoadListener;
import com.drateno.advert.AdNetworkAdapter;
import com.drateno.sdk.kit.LogUtils;
import com.drateno.sdk.kit.PrivacySettings;

/**
 * The test network that AdvertHelper's test mode plays. No SDK stands behind it: its ads load at
 * once and always, and each shows a plain placeholder built in code. Banner alignment is a
 * android.view.Gravity value; the banner sits at the bottom until it is set.
 */
public class AdvertAdapterdrateno extends AdNetworkAdapter {
    /**
     * Each ad kind has its own background colour, so the placeholders can be told apart on screen.
     */
    private static final int INTERSTITIAL_COLOR = Color.rgb(21, 101, 192);
    private static final int VIDEO_COLOR = Color.rgb(46, 125, 50);
    private static final int BANNER_COLOR = Color.rgb(255, 193, 7);
    private static final int NATIVE_COLOR = Color.rgb(106, 27, 154);
    private static final int SPLASH_COLOR = Color.rgb(55, 71, 79);

    /**
     * Each is set true by its matching load or initBanner call and never cleared.
     */
    private boolean interstitialLoaded, videoLoaded, nativeLoaded, bannerCached;
    /**
     * Used as the gravity of the banner's layout params on every show; setBannerAlign also moves a
     * banner already on screen.
     */
    private int bannerAlign = Gravity.BOTTOM;
    /**
     * The placeholders now in the content frame, or null when none is there; removeBanner and
     * hideNative clear them.
     */
    private TextView bannerView, nativeView;

    @Override
    public String getAdvertCode() {
        return "drateno";
    }

    @Override
    public void initSDK(Activity activity) {
        LogUtils.log("drateno test network initialized");
    }

    @Override
    public void initInterstitialAdvert(Activity activity) {
    }

    @Override
    public void initVideoAdvert(Activity activity) {
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        return interstitialLoaded;
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        return videoLoaded;
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, AdLoadListener callback) {
        // Marked loaded before the callback runs, so a listener that checks
        // interstitialAdvertIsLoaded inside onAdLoaded sees true.
        interstitialLoaded = true;
        callback.onAdLoaded(getAdvertCode());
    }

    @Override
    public void reloadVideoAdvert(Activity activity, AdLoadListener callback) {
        videoLoaded = true;
        callback.onAdLoaded(getAdvertCode());
    }

    @Override
    public void showInterstitialAdvert(Activity activity, AdEventListener callback) {
        showFullScreen(activity, "Test Interstitial", INTERSTITIAL_COLOR, false, callback);
    }

    @Override
    public void showVideoAdvert(Activity activity, AdEventListener callback) {
        showFullScreen(activity, "Test Video", VIDEO_COLOR, true, callback);
    }

    @Override
    public void showSplash(Activity activity, AdEventListener listener) {
        showFullScreen(activity, "Test Splash", SPLASH_COLOR, false, listener);
    }

    /**
     * A full-screen dialog: 4 when shown, 2 on a tap of the ad, (5 for a reward, then) 0 on Close.
     */
    private void showFullScreen(Activity activity, String word, int color, final boolean rewarded, final AdEventListener listener) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        TextView ad = placeholder(activity, word, color, Color.WHITE, listener);
        root.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("Close");
        // Dismisses first, then reports 5 before 0 for a rewarded show; a non-rewarded show
        // reports only 0.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (rewarded) {
                    listener.onEvent(5, getAdvertCode());
                }
                listener.onEvent(0, getAdvertCode());
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        // Not cancelable, so the back key cannot dismiss the dialog, and Close is the only way
        // out, which always sends event 0.
        dialog.setCancelable(false);
        dialog.show();
        // Sent after show() returns; a rewarded video thus reports 4, any number of 2s, then 5 and
        // 0.
        listener.onEvent(4, getAdvertCode());
    }

    /** A solid-coloured view with a readable word; a tap on it is event 2. */
    private TextView placeholder(Activity activity, String word, int color, int textColor, final AdEventListener listener) {
        TextView view = new TextView(activity);
        view.setText(word);
        view.setTextColor(textColor);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEvent(2, getAdvertCode());
            }
        });
        return view;
    }

    private static FrameLayout content(Activity activity) {
        return (FrameLayout) activity.findViewById(android.R.id.content);
    }

    @Override
    public void initBanner(Activity activity) {
        bannerCached = true;
    }

    @Override
    public boolean hasCachedBanner() {
        return bannerCached;
    }

    @Override
    public void showBanner(Activity activity, AdEventListener listener) {
        // Removing first keeps at most one banner in the content frame; the old banner's listener
        // goes with it.
        removeBanner(activity);
        // 50 dp in pixels, truncated by the cast: at density 2.625, 50 × 2.625 = 131.25, so the
        // banner is 131 px high.
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        bannerView = placeholder(activity, "Test Banner", BANNER_COLOR, Color.BLACK, listener);
        // content() is the activity's android.R.id.content frame, so the banner lies over the
        // app's own layout.
        content(activity).addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, bannerAlign));
        listener.onEvent(4, getAdvertCode());
    }

    @Override
    public void hideBanner(Activity activity) {
        if (bannerView != null) {
            // GONE keeps the view attached and referenced; only removeBanner or the next
            // showBanner detaches it.
            bannerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void removeBanner(Activity activity) {
        if (bannerView != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            bannerView = null;
        }
    }

    @Override
    public void setBannerAlign(Activity activity, int align) {
        // Stored even when no banner exists, so the next showBanner uses it.
        bannerAlign = align;
        if (bannerView != null) {
            ((FrameLayout.LayoutParams) bannerView.getLayoutParams()).gravity = align;
            bannerView.requestLayout();
        }
    }

    @Override
    public void loadNative(Activity activity) {
        nativeLoaded = true;
    }

    @Override
    public boolean isNativeLoaded(Activity activity) {
        return nativeLoaded;
    }

    @Override
    public void showNative(Activity activity, float x, float y, float width, float height, AdEventListener listener) {
        // Drops any earlier native view, so only one native placeholder is ever attached.
        hideNative(activity);
        nativeView = placeholder(activity, "Test Native", NATIVE_COLOR, Color.WHITE, listener);
        // Sizes and margins are truncated to whole pixels; for example, x = 12.7 gives leftMargin
        // 12, measured from the frame's top-start corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height, Gravity.TOP | Gravity.START);
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        content(activity).addView(nativeView, params);
        listener.onEvent(4, getAdvertCode());
    }

    @Override
    public void hideNative(Activity activity) {
        if (nativeView != null) {
            ((ViewGroup) nativeView.getParent()).removeView(nativeView);
            nativeView = null;
        }
    }

    @Override
    public void setPrivacy(PrivacySettings consentInfo, Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onCreateApplication(Application application) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
