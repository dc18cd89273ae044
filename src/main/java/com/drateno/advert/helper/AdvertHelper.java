/*
 * Routes ad requests for splash, interstitial, rewarded video, banner and native formats to a set
 * of network adapters looked up by code. One shared instance keeps a play-order list of codes for
 * each format, plus per-code play counts and target shares for every format except splash.
 * initialize starts the online-config fetch, and its result builds the four non-splash lists and
 * sets up the adapters; init builds the splash list on its own from counts kept in preferences.
 * Each show method tries the first code in its list and, on each error, moves down the list.
 * Finished shows go through onAdShowEnd, which re-sorts that format's list by comparing each
 * code's share of plays with its target share.
 */
package com.drateno.advert.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.drateno.advert.AdEventListener;
import com.drateno.advert.AdNetworkAdapter;
import com.drateno.advert.callback.BannerCallback;
import com.drateno.advert.callback.InterstitialCallback;
import com.drateno.advert.callback.NativeCallback;
import com.drateno.advert.callback.SplashCallback;
import com.drateno.advert.callback.VideoCallback;
import com.drateno.advert.entity.AdErrorCode;
import com.drateno.advert.entity.AdvertType;
import com.drateno.advert.factory.AdapterFactory;
import com.drateno.advert.onlineconfig.AdConfigItem;
import com.drateno.advert.onlineconfig.OnlineConfigHelper;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.advert.utils.AdConfigUtils;
import com.drateno.advert.utils.AdTrackUtils;
import com.drateno.onlineconfig.OnlineConfigListener;
import com.drateno.onlineconfig.OnlineConfigManager;
import com.drateno.plugin.dmp.drateno.open.DmpTracker;
import com.drateno.sdk.kit.AdvertListener;
import com.drateno.sdk.kit.LogUtils;
import com.drateno.sdk.kit.NetworkUtils;
import com.drateno.sdk.kit.PermissionUtils;
import com.drateno.sdk.kit.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdvertHelper {

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches
     * SingletonHolder, and class initialization guarantees that happens once, even with concurrent
     * callers.
     */
    private static class SingletonHolder {
        private static AdvertHelper instance = new AdvertHelper();
    }

    /**
     * initAdapters reads this once for each adapter. It must be set before the online-config
     * result arrives, because setListener only stores the value and never passes a later listener
     * to adapters that are already set up.
     */
    private AdvertListener listener;

    private AdvertHelper() {
    }

    public static AdvertHelper getInstance() {
        return SingletonHolder.instance;
    }

    public void setListener(AdvertListener advertListener) {
        listener = advertListener;
    }

    /**
     * Builds only the splash play list. The interstitial, video, banner and native lists are built
     * later, when initialize receives the online-config result.
     */
    public void init(Context context) {
        initSplashAds(context);
    }

    private void trackAdEvent(final Context context, String action, String advertCode) {
    }

    /**
     * Records the play state of one network code within one format. A maxPlayCount of -1 means no
     * cap. percentage is the code's ratio divided by the sum of ratios; 0 puts the code ahead of
     * the share sort, and -1 marks a code configured without a ratio. Because this is a non-static
     * inner class, each instance keeps a reference to the helper.
     */
    public class AdvertItem {
        public String code; //广告代码
        public int maxPlayCount; //最大播放次数
        public float percentage; //百分比
        public int playedCount = 0; //已经播放次数
    }

    /**
     * 广告播放策略（以Interstitial为例）
     * 1. 在SDK初始化时，对interstitialAdCodes进行初始化，interstitialPlayCount = 0
     * 2. 每次展示Interstitial时，取interstitialAdCodes队列首位Interstitial进行播放
     * 3. Interstitial播放成功关闭后，interstitialPlayCount += 1，重新对interstitialAdCodes进行排序
     * 4. 若某个Interstitial的播放次数已经达到播放上限（不为-1），则不再加入播放队列
     * 5. 通过比对Interstitial的已播放比例，优先播放比例较少的Interstitial
     * 6. 比例相同时，保持序列上的先后顺序
     */
    private ArrayList<String> interstitialAdCodes = new ArrayList<>();
    /**
     * One AdvertItem for each configured interstitial code, in config order. The items hold the
     * counts and shares; interstitialAdCodes holds the current play order, which sortAdvertList
     * rewrites. Items are never removed, so a capped code keeps its item and count after it leaves
     * the code list.
     */
    private ArrayList<AdvertItem> interstitialAdItems = new ArrayList<>();

    /**
     * Counts interstitial shows finished in this process and is the denominator for each item's
     * played share. initAdvertLists resets it to 0 when it builds the lists.
     */
    private int interstitialPlayCount = 0;
    /**
     * Holds the time of the last interstitial display event in milliseconds. Its start value of 0
     * lets the first show pass the interval check for any realistic interval.
     */
    private long lastInterstitialShowTime = 0;

    /**
     * Play order for rewarded video. showVideoAd takes its first code, VideoShowListener walks it
     * on errors, and onAdShowEnd re-sorts it in place each time a video closes.
     */
    ArrayList<String> videoAdCodes = new ArrayList<>();
    private ArrayList<AdvertItem> videoAdItems = new ArrayList<>();

    private int videoPlayCount = 0;

    /**
     * Play order for banners. It is re-sorted in place on every banner display event, so the
     * rotation index in showBannerAd refers to whatever order the list has when the next switch
     * comes.
     */
    private ArrayList<String> bannerAdCodes = new ArrayList<>();
    private ArrayList<AdvertItem> bannerAdItems = new ArrayList<>();

    private int bannerPlayCount = 0;

    private ArrayList<String> nativeAdCodes = new ArrayList<>();
    private ArrayList<AdvertItem> nativeAdItems = new ArrayList<>();
    private int nativePlayCount = 0;

    /**
     * Set on the native display event and compared with getNativeInterval in showNativeAd; 0 lets
     * the first show through.
     */
    private long lastNativeShowTime = 0;

    /**
     * Filled by initSplashAds: codes still below their target share come first, then the rest.
     * Nothing in this class re-sorts it during the run.
     */
    private ArrayList<String> splashAdCodes = new ArrayList<>();
    /**
     * Total splash shows as read from preferences in initSplashAds. It is not incremented in
     * memory, so each successful splash in the same run writes this same value plus one.
     */
    private int splashShowAllTimes = 0;

    /**
     * Guards the list build, because initAdvertList appends to the field lists rather than
     * clearing them; a second build would duplicate every code.
     */
    private boolean adListLoaded = false;

    private void initAdvertLists(Context context) {

        if (adListLoaded) {
            LogUtils.debug("[Yodo1AdvertHelper] Drateno Ad list have been loaded");
            return;
        }

        // Set before the simplified-Chinese check, so when that check returns, later config
        // results also leave the four lists empty, and the interstitial, video, banner and native
        // show methods fail with the no-ad-list error.
        adListLoaded = true;

        if (AdConfigUtils.isChineseUsersOnly(context)) {
            LogUtils.info("[Yodo1AdvertHelper] Drateno ads have been configured for simplified Chinese users only.");
            return;
        }

        LogUtils.debug("[Yodo1AdvertHelper] Initialize the Drateno Ads list...");

        // The adapter map must exist before the lists are built, because initAdvertList drops
        // every configured code that has no entry in it.
        AdapterFactory.getInstance().init(context);

        // 初始化播放列表
        interstitialPlayCount = 0;
        videoPlayCount = 0;
        bannerPlayCount = 0;
        nativePlayCount = 0;

        // Each call fills one format's item and code lists from that format's config. A format
        // whose switch is off keeps empty lists.
        initAdvertList(context, OnlineConfigHelper.AdPlatform.Platform_InterstitialAd);
        initAdvertList(context, OnlineConfigHelper.AdPlatform.Platform_VideoAd);
        initAdvertList(context, OnlineConfigHelper.AdPlatform.Platform_BannerAd);
        initAdvertList(context, OnlineConfigHelper.AdPlatform.Platform_NativeAd);
    }

    /**
     * Set only after the argument checks in initialize, so a rejected call does not block a later
     * valid one.
     */
    private boolean coreInitialized = false;

    /**
     * Starts the online-config fetch at most once per process. A null activity or empty key
     * returns before the flag is set, so the call can be retried. After a valid call, later calls
     * return at once, even with a different key.
     */
    public void initialize(final Activity activity, final String appKey) {

        if (coreInitialized) {
            LogUtils.debug("[Yodo1AdvertHelper] Drateno Ad core has been initialized");
            return;
        }

        if (activity == null || TextUtils.isEmpty(appKey)) {
            LogUtils.error("[Yodo1AdvertHelper] Drateno Ad initialization failed, activity is null or appKey is null, please check your code.");
            return;
        }

        coreInitialized = true;

        PreferenceUtils.putString(activity, "DRATENO_MAIN_CLASS", activity.getClass().getName());

        OnlineConfigManager.getInstance().init(activity, appKey);

        // The result handler builds the lists before it sets up the adapters. initAdapters calls a
        // format's init and first load only for codes already in that format's list, so the
        // reverse order would leave every format uninitialized.
        OnlineConfigManager.getInstance().setListener(new OnlineConfigListener() {
            @Override
            public void onResult(int code, String msg) {

                // An empty message counts as no config, and nothing is built. Because
                // coreInitialized is already true, a later initialize call will not start another
                // fetch.
                if (TextUtils.isEmpty(msg)) {
                    LogUtils.debug("[Yodo1AdvertHelper] 在线参数没拿到");
                    return;
                }

                initAdvertLists(activity);

                initAdapters(activity, appKey);
            }
        });
    }

    /**
     * Runs on every non-empty config result. The list build before it has its own run-once flag,
     * but this method has none. Errors are caught at two levels: per adapter inside the loop, and
     * around the whole set-up here.
     */
    private void initAdapters(Activity activity, String appKey) {

        try {

            if (AdConfigUtils.shouldRequestPermissions()) {
                LogUtils.info("[Yodo1AdvertHelper] Drateno Ad SDK will request the necessary permissions");
                PermissionUtils.requestPermissions(activity);
            }

            if (AdConfigUtils.isDebugMode(activity) && "PA".equals(AdConfigUtils.getChannelCode(activity))) {
                AdPermissionHelper.prepare(activity);
            }

            // DMP SDK初始化
            boolean hasConsent = Yodo1Advert.getPrivacy().hasUserConsent();
            // DmpTracker.init runs only when data collection is not restricted and the user has
            // consented. The track calls below are made whether or not it ran.
            if (!Yodo1Advert.getPrivacy().isDataCollectionRestricted() && hasConsent) {
                DmpTracker.init(activity, appKey);
            }

            ErrorUploadHelper.getInstance().init(activity, appKey);


            DmpTracker.track("InterstitialAdInit", "", "");
            DmpTracker.track("VideoAdInit", "", "");
            DmpTracker.track("BannerAdInit", "", "");
            DmpTracker.track("NativeAdInit", "", "");

            // Walks every registered adapter, including those in no list. Each one gets the
            // listener and init; the format-specific calls further down depend on whether the
            // adapter's key appears in that format's list.
            for (Map.Entry<String, AdNetworkAdapter> entry : AdapterFactory.getInstance().getAdapters().entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }

                try {
                    // The listener is attached before init, so events an adapter raises during
                    // init already reach it.
                    if (listener != null) {
                        entry.getValue().setAdvertListener(listener, activity);
                    }
                    entry.getValue().init(activity);

                    String sdkName = entry.getValue().getSdkName();
                    String sdkVersion = entry.getValue().getSdkVersion();

                    LogUtils.debug("[Yodo1AdvertHelper] [" + sdkName + "] SDK version: " + (TextUtils.isEmpty(sdkVersion) ? "Not fetched" : sdkVersion));

                    // DMP埋点
                    DmpTracker.track("BannerAdInitChannel", entry.getKey(), "");
                    DmpTracker.track("NativeAdInitChannel", entry.getKey(), "");
                    DmpTracker.track("VideoAdInitChannel", entry.getKey(), "");
                    DmpTracker.track("InterstitialAdInitChannel", entry.getKey(), "");

                    // Interstitial and video adapters are initialized and asked to load at once,
                    // so an ad can be ready for the first show. Native adapters load through
                    // reloadNativeAd. Banner adapters get only initBanner here.
                    if (interstitialAdCodes.contains(entry.getKey())) {
                        entry.getValue().initInterstitial(activity);
                        loadInterstitialAd(entry.getValue(), activity, entry.getKey());
                    }

                    if (videoAdCodes.contains(entry.getKey())) {
                        entry.getValue().initVideo(activity);
                        loadVideoAd(entry.getValue(), activity, entry.getKey());
                    }

                    if (nativeAdCodes.contains(entry.getKey())) {
                        entry.getValue().initNative(activity);
                        reloadNativeAd(entry.getValue(), activity, entry.getKey());
                    }

                    if (bannerAdCodes.contains(entry.getKey())) {
                        entry.getValue().initBanner(activity);
                    }
                } catch (Error | Exception e) {
                    // One network that fails to set up leaves the others to go on.
                    LogUtils.error("[Yodo1AdvertHelper] [" + entry.getKey() + "] set-up failed: " + e);
                }
            }

        } catch (Error | Exception e) {
            LogUtils.error("[Yodo1AdvertHelper] Drateno Ad set-up failed: " + e);
        }
    }

    /**
     * A missing adapter is reported to the listener at once with error 11, on the caller's thread,
     * so the listener's fallback moves to the next splash code. Otherwise the show is posted to
     * the UI thread.
     */
    private void showSplashAdByChannel(final Activity activity, String advertCode, final AdEventListener listener) {

        LogUtils.debug("[Yodo1AdvertHelper] showInterstitialAdByChannel call ...");

        final AdNetworkAdapter adapter = AdapterFactory.getInstance().getAdapters().get(advertCode);
        if (adapter == null) {
            LogUtils.debug("[Yodo1AdvertHelper] Try to show [" + advertCode + "]"
                    + " splash ad failed, the network adapter is not exist.");
            listener.onAdError(11, "the network adapter is not exist", advertCode);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.showSplash(activity, listener);
            }
        });
    }

    /**
     * Orders the splash networks by comparing each one's past share of splash shows with its
     * configured ratio. The counts are kept in preferences and persist across launches: one
     * running total, plus one count for each lowercased code.
     */
    private void initSplashAds(Context context) {

        if (!AdConfigUtils.isAdEnabled(OnlineConfigHelper.AdPlatform.Platform_SplashAd)) {
            LogUtils.debug("[Yodo1AdvertHelper] Init splash ad failed, the switch is trun off.");
            return;
        }

        List<AdConfigItem> splashItems = OnlineConfigHelper.getConfigItems(OnlineConfigHelper.AdPlatform.Platform_SplashAd);

        // Walks backwards so that removing an item does not shift the indices still to be visited.
        // Codes with no registered adapter are dropped.
        for (int i = splashItems.size() - 1; i >= 0; i--) {
            String advertCode = splashItems.get(i).getAdvertCode();
            AdNetworkAdapter adapter = AdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter == null) {
                splashItems.remove(i);
            }
        }

        if (splashItems.size() == 0) {
            LogUtils.debug("[Yodo1AdvertHelper] Init splash ad failed, SplashAdControl is empty.");
            return;
        }

        //Check First Start Times
        int splashAdStartCount = PreferenceUtils.getInt(context, "Platform_SplashAdShowFirstTimes") + 1;
        // Integer.valueOf throws NumberFormatException if the config value is not a whole number,
        // and the exception leaves this method. The default "1" allows a splash from the first
        // launch.
        int configFirstLaunch = Integer.valueOf(OnlineConfigManager.getInstance().getConfigValue("Platform_SplashAdShowFirstTimes", "1"));
        // The launch count is saved before the comparison, so launches that skip the splash still
        // move toward the threshold. Example: a config value of 3 skips launch 1 (3 > 1) and
        // launch 2 (3 > 2), then allows launch 3 and every launch after it.
        PreferenceUtils.putInt(context, "Platform_SplashAdShowFirstTimes", splashAdStartCount);

        if (configFirstLaunch > splashAdStartCount) {
            //忽略闪屏，正常进入游戏
            LogUtils.debug("[Yodo1AdvertHelper] 第" + configFirstLaunch + "次启动开始展示开屏广告");
            return;
        }

        //播放队列
        List<String> playList = new ArrayList<>();
        List<String> finishList = new ArrayList<>();

        //开屏广告总共播放次数
        splashShowAllTimes = PreferenceUtils.getInt(context, "Platform_SplashAdShowAllTimes");

        // Sums the ratios of the remaining codes to get the denominator for each code's target
        // share. A non-numeric ratio throws here.
        int ratioTotal = 0;
        for (int i = 0; i < splashItems.size(); i++) {
            // An empty ratio counts as 0, a network with no share.
            ratioTotal += Integer.valueOf(TextUtils.isEmpty(splashItems.get(i).getRatio()) ? "0" : splashItems.get(i).getRatio());
        }

        for (int i = 0; i < splashItems.size(); i++) {

            // With no stored shows, shares cannot be computed, so every code goes into the play
            // list in config order.
            if (splashShowAllTimes == 0) {
                //如果总播放次数为0，则将所有广告放进队列中
                playList.add(splashItems.get(i).getAdvertCode());
            } else {
                //实际比例
                String sdk = splashItems.get(i).getAdvertCode();
                // Per-code counts are stored under the lowercased code, the same key showSplashAd
                // writes on a display. Reading into a float makes the division below a float
                // division.
                float playTimes = PreferenceUtils.getInt(context, splashItems.get(i).getAdvertCode().toLowerCase());
                float factPercentage = playTimes / splashShowAllTimes;
                float ratio = TextUtils.isEmpty(splashItems.get(i).getRatio()) ? 0 : Integer.valueOf(splashItems.get(i).getRatio());
                float ratioPercentage = ratio / ratioTotal;


                // Example: ratios A=3 and B=1 give a total of 4. After 8 shows, with A at 5 and B
                // at 3, A has 0.625 < 0.75 and goes to playList, while B has 0.375, not below
                // 0.25, and goes to finishList, giving [A, B]. If every ratio is 0, each target is
                // 0/0 = NaN, the comparison is false, and all codes land in finishList in config
                // order.
                if (factPercentage < ratioPercentage) {
                    playList.add(sdk);
                } else {
                    finishList.add(sdk);
                }
            }
        }

        // Codes short of their share come first, then the rest, each group in config order. addAll
        // appends, so a second init call would add the codes again.
        splashAdCodes.addAll(playList);
        splashAdCodes.addAll(finishList);

        LogUtils.debug("[Yodo1AdvertHelper] The Splash ads list: " + splashAdCodes.toString());
    }

    /**
     * Called when a show completes: on close (event 0) for interstitial and video, and on display
     * (event 4) for banner and native. It adds one to the format total and to each item whose code
     * equals the lowercased code, then re-sorts that format's list. Only items configured with an
     * already lowercase code can match.
     */
    private void onAdShowEnd(AdvertType advertType, String advertCode) {

        LogUtils.debug("[Yodo1AdvertHelper] showEnd call ...");

        // advertCode must be non-null, because toLowerCase is called on it first.
        advertCode = advertCode.toLowerCase();

        // 更新播放次数
        if (advertType == AdvertType.Interstitial) {
            interstitialPlayCount += 1;
            LogUtils.debug("[Yodo1AdvertHelper] Interstitial总共播放了" + interstitialPlayCount + "次");
            for (int i = 0; i < interstitialAdItems.size(); i++) {
                // The interstitial and video branches skip items with an empty code; the banner
                // and native branches call equals on the item code directly.
                if (!TextUtils.isEmpty(interstitialAdItems.get(i).code) && interstitialAdItems.get(i).code.equals(advertCode)) {
                    interstitialAdItems.get(i).playedCount = interstitialAdItems.get(i).playedCount + 1;
                    LogUtils.debug("[Yodo1AdvertHelper] 当前[" + advertCode + "]播放了" + interstitialAdItems.get(i).playedCount + "次");
                }
            }
            // The total is raised before this call, so adPlayCount is at least 1 in the sort and
            // the share division never divides by zero.
            sortAdvertList(interstitialAdItems, interstitialAdCodes, interstitialPlayCount);
        } else if (advertType == AdvertType.Video) {
            videoPlayCount += 1;
            LogUtils.debug("[Yodo1AdvertHelper] Video总共播放了" + videoPlayCount + "次");
            for (int i = 0; i < videoAdItems.size(); i++) {
                if (!TextUtils.isEmpty(videoAdItems.get(i).code) && videoAdItems.get(i).code.equals(advertCode)) {
                    videoAdItems.get(i).playedCount = videoAdItems.get(i).playedCount + 1;
                    LogUtils.debug("[Yodo1AdvertHelper] 当前[" + advertCode + "]播放了" + videoAdItems.get(i).playedCount + "次");
                }
            }
            sortAdvertList(videoAdItems, videoAdCodes, videoPlayCount);
        } else if (advertType == AdvertType.Banner) {
            bannerPlayCount += 1;
            LogUtils.debug("[Yodo1AdvertHelper] Banner总共播放了" + bannerPlayCount + "次");
            for (int i = 0; i < bannerAdItems.size(); i++) {
                if (bannerAdItems.get(i).code.equals(advertCode)) {
                    bannerAdItems.get(i).playedCount += 1;
                    LogUtils.debug("[Yodo1AdvertHelper] 当前[" + advertCode + "]播放了" + bannerAdItems.get(i).playedCount + "次");
                }
            }
            sortAdvertList(bannerAdItems, bannerAdCodes, bannerPlayCount);
        } else if (advertType == AdvertType.Native) {
            nativePlayCount += 1;
            LogUtils.debug("[Yodo1AdvertHelper] Native总共播放了" + nativePlayCount + "次");
            for (int i = 0; i < nativeAdItems.size(); i++) {
                if (nativeAdItems.get(i).code.equals(advertCode)) {
                    nativeAdItems.get(i).playedCount += 1;
                    LogUtils.debug("[Yodo1AdvertHelper] 当前[" + advertCode + "]播放了" + nativeAdItems.get(i).playedCount + "次");
                }
            }
            sortAdvertList(nativeAdItems, nativeAdCodes, nativePlayCount);
        }
    }

    /**
     * Rebuilds the play order inside playList, which is one of the field lists, so the show
     * methods see the new order at once. The order is: codes with percentage 0 in item order, then
     * waiting codes below their target share, then waiting codes at or above it. Capped codes are
     * left out entirely.
     */
    private void sortAdvertList(ArrayList<AdvertItem> advertItems, ArrayList<String> playList, int adPlayCount) {
        LogUtils.debug("[Yodo1AdvertHelper] sortAdvert call ...");

        // Callers pass a field list, so clearing it keeps that field's identity and refills it in
        // place.
        if (playList != null) {
            playList.clear();
        } else {
            playList = new ArrayList<>();
        }

        List<String> playedList = new ArrayList<>();
        List<String> playOverList = new ArrayList<>();
        List<AdvertItem> waitList = new ArrayList<>();

        for (int i = 0; i < advertItems.size(); i++) {
            // A maxPlayCount of -1 means unlimited. Example: maxPlayCount 2 with playedCount 2
            // drops the code for the rest of the run, although its item stays and keeps counting
            // if it is shown again.
            AdvertItem advertItem = advertItems.get(i);
            LogUtils.debug("[Yodo1AdvertHelper] " + advertItem.code + "   播放次数为 : " + advertItem.playedCount);
            LogUtils.debug("[Yodo1AdvertHelper] " + advertItem.code + "   最大播放次数为 : " + advertItem.maxPlayCount);

            // i. 优先放入播放次数未达到上限的广告加入列表
            if (advertItem.maxPlayCount != -1 && (advertItem.playedCount >= advertItem.maxPlayCount)) {
                // 已播放至最大播放次数；不加入列表
                playOverList.add(advertItem.code);
                LogUtils.debug("[Yodo1AdvertHelper] " + advertItem.code + " 已播放至最大播放次数" + "  播放次数为 : " + advertItem.maxPlayCount);
            } else if (advertItem.percentage == 0) {
                //percentage  == 0
                // ii. 优先放入首位序列的广告
                playList.add(advertItem.code);
                LogUtils.debug("[Yodo1AdvertHelper] " + advertItem.code + " 放入对首 ");
            } else {
                LogUtils.debug("[Yodo1AdvertHelper] " + advertItem.code + " 需进入排序队列 ");
                // iii. 其他广告加入待排序队列
                waitList.add(advertItem);
            }
        }

        // iv. 对待排序队列广告进行排序
        for (int i = 0; i < waitList.size(); i++) {
            // Example: with 4 total plays, A with share 0.5 and 1 play gets 0.25 < 0.5 and goes
            // ahead, while B with share 0.5 and 3 plays gets 0.75 and goes after. Played shares
            // are never negative, so items with percentage -1 always land in the later group. The
            // float cast keeps the division from truncating to 0.
            AdvertItem advertItem = waitList.get(i);

            // 计算实际比例: 已播放次数/总播放次数
            float percentagePlayed = (float) advertItem.playedCount / adPlayCount;
            LogUtils.debug("[Yodo1AdvertHelper] " + advertItem.code + " percentage_played : " + percentagePlayed);
            LogUtils.debug("[Yodo1AdvertHelper] " + advertItem.code + " bean.percentage : " + advertItem.percentage);
            // 判断是否对待排序广告设定的播放百分比
            if (percentagePlayed < advertItem.percentage) {
                playList.add(advertItem.code);
            } else {
                playedList.add(advertItem.code);
            }

        }

        // Codes that have met their share follow those still short of it, each group in item
        // order.
        if (playedList.size() > 0) {
            playList.addAll(playedList);
        }

        if (playOverList.size() > 0) {
            LogUtils.debug("[Yodo1AdvertHelper] 超过最大播放次数的广告列表 : " + playOverList.toString());
        }

        LogUtils.debug("[Yodo1AdvertHelper] 排序后 playList : " + playList.toString());
    }

    /**
     * Fills one format's item and code lists from online config. The code list starts in config
     * order and changes only when sortAdvertList runs after the first finished show.
     */
    private void initAdvertList(Context context, OnlineConfigHelper.AdPlatform advertType) {
        LogUtils.debug("[Yodo1AdvertHelper] initAdvertList call ...");

        if (!AdConfigUtils.isAdEnabled(advertType)) {
            LogUtils.info("[Yodo1AdvertHelper] Initialize " + ("" + advertType).replace("Platform_", "") + " failed, the switch is turn off.");
            return;
        }

        List<AdConfigItem> items = OnlineConfigHelper.getConfigItems(advertType);

        for (int i = items.size() - 1; i >= 0; i--) {
            String advertCode = items.get(i).getAdvertCode();
            AdNetworkAdapter adapter = AdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter == null) {
                items.remove(i);
            }
        }

        ArrayList<AdvertItem> advertItemList = null;
        ArrayList<String> advertCodeList = null;

        // Maps the config platform to the matching pair of fields. Any other platform, such as
        // splash, is logged and rejected here, because splash keeps its own list.
        switch (advertType) {

            case Platform_InterstitialAd:
                advertItemList = interstitialAdItems;
                advertCodeList = interstitialAdCodes;
                break;
            case Platform_VideoAd:
                advertItemList = videoAdItems;
                advertCodeList = videoAdCodes;
                break;
            case Platform_BannerAd:
                advertItemList = bannerAdItems;
                advertCodeList = bannerAdCodes;
                break;
            case Platform_NativeAd:
                advertItemList = nativeAdItems;
                advertCodeList = nativeAdCodes;
                break;
            default:
                LogUtils.info("[Yodo1AdvertHelper] 初始化播放列表异常， 传入的AdvertType不正确, advertType: " + advertType);
                return;
        }

        // Test mode on
        if (AdConfigUtils.isDebugMode(context) && AdConfigUtils.isTestMode()) {
            // When debug and test mode both hold, the list becomes a single fixed code with no cap
            // and the default percentage 0, which keeps it first. The filtered config items are
            // not used.
            AdvertItem advertItem = new AdvertItem();
            advertItem.code = "drateno";
            advertItem.maxPlayCount = -1;

            advertCodeList.add(advertItem.code);
            LogUtils.debug("[Yodo1AdvertHelper] 初始化 Test Mode [" + advertType + "]播放列表：" + advertCodeList.toString());
            advertItemList.add(advertItem);
            return;
        }

        // Sums the ratios, skipping empty and "-1" entries, which mark codes outside the share
        // system. Float.valueOf throws NumberFormatException on any other non-numeric text.
        float total = 0;
        for (int i = 0; i < items.size(); i++) {
            AdConfigItem controlItem = items.get(i);
            String ratioString = controlItem.getRatio();
            if (TextUtils.isEmpty(ratioString)) {
                continue;
            }
            if (ratioString.equals("-1")) {
                continue;
            }
            total += Float.valueOf(ratioString);
        }

        for (int i = 0; i < items.size(); i++) {
            AdvertItem advertItem = new AdvertItem();
            advertItem.code = items.get(i).getAdvertCode();
            // Integer.valueOf throws on empty or non-numeric max-show text. The exception leaves
            // initAdvertLists, so later formats and initAdapters do not run, and adListLoaded is
            // already true.
            advertItem.maxPlayCount = Integer.valueOf(items.get(i).getMaxShowTimes());

            //配置参数
            // An empty ratio counts as -1, as in the total above.
            float ratio = TextUtils.isEmpty(items.get(i).getRatio()) ? -1 : Float.valueOf(items.get(i).getRatio());
            // 计算各渠道在播放列表中所占用的百分比
            if (ratio != -1) {
                // If every ratio is 0, total is 0 and 0/0 is NaN. NaN is not equal to 0 in the
                // sort, and percentagePlayed < NaN is false, so such items keep their config
                // order.
                advertItem.percentage = ratio / total;
                LogUtils.debug("[Yodo1AdvertHelper] ratio: " + ratio + ", total: " + total);
            } else {
                advertItem.percentage = -1;
            }

            // Example: ratios 2, 1 and -1 give a total of 3 and percentages of about 0.667, 0.333
            // and -1. A ratio of 0 gives percentage 0, which sortAdvertList always places first.
            LogUtils.debug("[Yodo1AdvertHelper] bean: " + advertItem.code + ", percentage: " + advertItem.percentage);

            advertItemList.add(advertItem);
            // Reading back by index i yields the item just added only while both lists started
            // empty; adListLoaded keeps this build to one run per format.
            advertCodeList.add(advertItemList.get(i).code);
            LogUtils.debug("[Yodo1AdvertHelper] 初始化[" + advertType + "]播放列表, 序列" + (i + 1) + ":" + advertCodeList.get(i));
        }

        LogUtils.debug("[Yodo1AdvertHelper] 初始化[" + advertType + "]播放列表：" + advertCodeList.toString());
    }

    /**
     * bannerHidden is set before hiding, so a rotation timer that is already posted ends the
     * rotation instead of showing the next banner. The banner views are hidden, not removed as in
     * removeBanner.
     */
    @SuppressWarnings("unused")
    public void hideBanner(Activity activity) {
        bannerHidden = true;
        hideBannerViews(activity);
    }

    /**
     * Checks every code, not just the first. It returns true if any adapter reports a loaded
     * interstitial, and as a side effect asks each adapter that has not loaded to load again.
     */
    @SuppressWarnings("unused")
    public boolean isInterstitialAdLoaded(Activity activity) {
        if (interstitialAdCodes.size() == 0) {
            LogUtils.info("[Yodo1AdvertHelper] No cached interstitial ads, ad list is empty.");
            return false;
        }

        boolean result = false;
        for (int i = 0; i < interstitialAdCodes.size(); i++) {
            String advertCode = interstitialAdCodes.get(i);
            AdNetworkAdapter adapter = AdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter == null) {
                LogUtils.debug("[Yodo1AdvertHelper] Try to load [" + advertCode + "] interstitial ad failed, the network adapter is not exist.");
            } else if (adapter.isInterstitialLoaded(activity)) {
                result = true;
                LogUtils.debug("[Yodo1AdvertHelper] [" + advertCode + "] interstitial ad has been loaded");
            } else {
                LogUtils.debug("[Yodo1AdvertHelper] [" + advertCode + "] interstitial ad preloading failed, will reload it again.");
                loadInterstitialAd(adapter, activity, advertCode);
            }
        }

        return result;
    }

    /**
     * Same scan as for interstitials. Codes with no adapter are skipped without a log, and each
     * native adapter that has not loaded is reloaded through reloadNativeAd.
     */
    @SuppressWarnings("unused")
    public boolean isNativeAdLoaded(Activity activity) {
        if (nativeAdCodes.size() == 0) {
            LogUtils.info("[Yodo1AdvertHelper] No cached native ads, ad list is empty.");
            return false;
        }

        boolean result = false;
        for (int i = 0; i < nativeAdCodes.size(); i++) {
            String advertCode = nativeAdCodes.get(i);
            AdNetworkAdapter adapter = AdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter == null) {
                continue;
            }

            if (adapter.isNativeLoaded(activity)) {
                result = true;
                LogUtils.debug("[Yodo1AdvertHelper] [" + advertCode + "] native(原生广告) ad has been loaded, don't need to reload it again.");
            } else {
                LogUtils.debug("[Yodo1AdvertHelper] [" + advertCode + "] native(原生广告) ad preloading failed, will reload it again.");
                reloadNativeAd(adapter, activity, advertCode);
            }
        }

        return result;
    }

    @SuppressWarnings("unused")
    public boolean isVideoAdLoaded(Activity activity) {
        LogUtils.debug("[Yodo1AdvertHelper] videoAdIsLoaded call ...");

        // Unlike the interstitial and native checks, this one returns false at once when offline,
        // before any adapter is checked or reloaded.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            LogUtils.info("[Yodo1AdvertHelper] No cached rewarded video ads, the network is unavailable.");
            return false;
        }

        if (videoAdCodes.size() == 0) {
            LogUtils.info("[Yodo1AdvertHelper] No cached rewarded video ads, ad list is empty.");
            return false;
        }

        boolean result = false;
        for (int i = 0; i < videoAdCodes.size(); i++) {
            String advertCode = videoAdCodes.get(i);
            LogUtils.debug("[Yodo1AdvertHelper] adverts_video advertCode :  " + advertCode);
            AdNetworkAdapter adapter = AdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter == null) {
                LogUtils.debug("[Yodo1AdvertHelper] Try to load [" + advertCode + "] rewarded video ad failed, the network adapter is not exist.");
            } else if (adapter.isVideoLoaded(activity)) {
                result = true;
                LogUtils.debug("[Yodo1AdvertHelper] [" + advertCode + "] rewarded video ad has been loaded");
            } else {
                LogUtils.debug("[Yodo1AdvertHelper] [" + advertCode + "] rewarded video ad preloading failed, will reload it again.");
                loadVideoAd(adapter, activity, advertCode);
            }
        }

        return result;
    }

    /**
     * Returns true as soon as an attempt starts; the outcome arrives later through callback.
     * callback must be non-null, because the early failure paths call it without a check.
     */
    public boolean showInterstitialAd(final Activity activity, final InterstitialCallback callback) {
        LogUtils.debug("[Yodo1AdvertHelper] showInterstitialAd call ...");

        DmpTracker.track("InterstitialAdShow", "", "");

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            LogUtils.info("[Yodo1AdvertHelper] Show interstitial ad failed, the network is unavailable.");
            DmpTracker.track("InterstitialAdShow", "", "fail");

            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_NETWORK);
            return false;
        }

        if (interstitialAdCodes.size() == 0) {
            LogUtils.info("[Yodo1AdvertHelper] Show interstitial ad failed, ad list is empty");
            DmpTracker.track("InterstitialAdShow", "", "fail");

            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
            return false;
        }

        long interval = AdConfigUtils.getInterstitialInterval();
        // The interval runs from the last display event, not from the last call. Example: with an
        // interval of 30000 and a display 10 seconds ago, the difference is 10000 < 30000, so the
        // call fails with the missing-interval error.
        if (System.currentTimeMillis() - lastInterstitialShowTime < interval) {
            LogUtils.info("[Yodo1AdvertHelper] Show interstitial ad failed, ad interval not completed.");
            DmpTracker.track("InterstitialAdShow", "", "fail");

            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_MISS_INTERVAL);

            return false;
        }

        String advertCode = interstitialAdCodes.get(0);

        LogUtils.debug("[Yodo1AdvertHelper] The interstitial ads list: " + interstitialAdCodes.toString() + ", first ad code: " + advertCode);

        showInterstitialAdByChannel(activity, advertCode, new AdEventListener() {
            // Index into interstitialAdCodes of the code being tried. It is kept per call, because
            // each showInterstitialAd call builds a new listener.
            private int tryIndex = 0;

            @Override
            public void onAdError(int code, String message, String advertCode) {

                trackAdEvent(activity, "ShowFailed", advertCode);

                // Example: with codes [A, B, C], an error on A tries B and an error on B tries C.
                // An error on C, at index 2 = size - 1, ends with the loaded-failed error.
                if (tryIndex < interstitialAdCodes.size() - 1) {
                    tryIndex += 1;
                    String adCode = interstitialAdCodes.get(tryIndex);
                    LogUtils.debug("[Yodo1AdvertHelper] Show [" + advertCode + "] interstitial ad failed, error code:" + code + ", error message: " + message + ", will try to play [" + adCode + "] interstitial ad.");
                    showInterstitialAdByChannel(activity, adCode, this);
                } else {
                    LogUtils.warn("[Yodo1AdvertHelper] No cached interstitial ads successfully");
                    DmpTracker.track("InterstitialAdShow", "", "fail");
                    if (callback != null) {
                        callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                    }
                }
            }

            @Override
            public void onEvent(int eventCode, String advertCode) {
                LogUtils.debug("[Yodo1AdvertHelper] showInterstitialAd onEvent, event code: " + eventCode + ", advert code: " + advertCode);

                switch (eventCode) {
                    case 0:
                        trackAdEvent(activity, "Close", advertCode);
                        callback.onInterstitialClosed();
                        DmpTracker.track("InterstitialAdShow", "", "close");

                        AdTrackUtils.trackEvent(activity, "Ad_Monetized", advertCode, "close", "interstitial");


                        break;
                    case 4:
                        LogUtils.debug("[Yodo1AdvertHelper] Display [" + advertCode + "] interstitial ad successfully");
                        // The time is recorded only on display, so failed attempts do not start
                        // the interval.
                        lastInterstitialShowTime = System.currentTimeMillis();
                        callback.onInterstitialShowSucceeded();
                        trackAdEvent(activity, "DisPlay", advertCode);
                        break;
                    case 2:
                        trackAdEvent(activity, "Click", advertCode);
                        callback.onInterstitialClicked();

                        break;
                }
            }
        });

        return true;
    }

    /**
     * Unlike the other formats, the adapter's show runs on the calling thread. An exception thrown
     * synchronously from it becomes error 11, so the caller's fallback goes on to the next code.
     */
    private void showInterstitialAdByChannel(final Activity activity, String advertCode, final AdEventListener listener) {
        LogUtils.debug("[Yodo1AdvertHelper] showInterstitialAdByChannel call ... advertCode:" + advertCode);

        final AdNetworkAdapter adapter = AdapterFactory.getInstance().getAdapters().get(advertCode);
        if (adapter == null) {
            LogUtils.info("[Yodo1AdvertHelper] Try to show [" + advertCode + "] interstitial ad failed, the network adapter is not exist.");
            listener.onAdError(11, "the network adapter is not exist", advertCode);
            return;
        }

        try {
            DmpTracker.track("InterstitialAdShowChannel", advertCode, "");
            adapter.showInterstitial(activity, new AdEventListener() {
                @Override
                public void onEvent(int eventCode, String advertCode) {
                    LogUtils.debug("[Yodo1AdvertHelper] showInterstitialAdByChannel onEvent, event code: " + eventCode + ", ad code: " + advertCode);
                    // The caller hears each event first. On close (event 0), the play is then
                    // counted, the list re-sorted, and the same network asked to load its next
                    // interstitial.
                    listener.onEvent(eventCode, advertCode);
                    if (eventCode == 0) {
                        LogUtils.debug("[Yodo1AdvertHelper] Show [" + advertCode + "] interstitial ad successfully, will preloading it again");
                        DmpTracker.track("InterstitialAdShowResultChannel", advertCode, "close");
                        // 记录广告播放结束
                        onAdShowEnd(AdvertType.Interstitial, advertCode);
                        loadInterstitialAd(adapter, activity, advertCode);
                    } else if (eventCode == 2) {
                        DmpTracker.track("InterstitialAdShowResultChannel", advertCode, "click");
                    }
                }

                @Override
                public void onAdError(int errorCode, String errorMessage, String advertCode) {
                    LogUtils.debug("[Yodo1AdvertHelper] showInterstitialAdByChannel onAdError, [" + advertCode + "] interstitial ad failed, ErrorCode: " + errorCode + ", ErrorMessage: " + errorMessage);
                    listener.onAdError(errorCode, errorMessage, advertCode);
                    DmpTracker.track("InterstitialAdShowResultChannel", advertCode, "fail");
                    // After an error, the failed network is asked to load again so that it may be
                    // ready for a later show.
                    loadInterstitialAd(adapter, activity, advertCode);
                }
            });
        } catch (Exception ex) {
            listener.onAdError(11, "try catch", advertCode);
        }
    }

    /**
     * Skips the load when offline, and also when loading over mobile data is switched off and
     * getNetworkType does not return 1. Otherwise the load is posted to the UI thread.
     */
    public void loadVideoAd(final AdNetworkAdapter adapter, final Activity activity, final String advertCode) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            LogUtils.info("[Yodo1AdvertHelper] Load rewarded video ad failed, the network is unavailable.");
            return;
        }

        // 网络类型 1 为wifi
        if (!Yodo1Advert.loadAdForTypeMobile && NetworkUtils.getNetworkType(activity) != 1) {
            LogUtils.info("[Yodo1AdvertHelper] Load rewarded video ad failed, ads are no longer requested in non-wifi state.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.loadVideo(activity);
            }
        });
    }

    /**
     * 设置banner的对齐方式
     */
    @SuppressWarnings("unused")
    public void setBannerAlign(final Activity activity, final int align) {
        // Posts the alignment to every banner adapter in the list, not only the one currently
        // showing; codes without an adapter are skipped.
        LogUtils.debug("[Yodo1AdvertHelper] Yodo1AdvertHelper, SetBannerAlign call ...");
        for (int i = 0; i < bannerAdCodes.size(); i++) {
            String advertCode = bannerAdCodes.get(i);
            final AdNetworkAdapter adapter = AdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter == null) {
                LogUtils.debug("[Yodo1AdvertHelper] Try to set [" + advertCode + "] banner ad align failed, the network adapter is not exist.");
                continue;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setBannerAlign(activity, align);
                }
            });
        }

    }

    /**
     * Starts a banner rotation. The first code is shown, and after each successful display a timer
     * at the switch interval moves to the next code, wrapping back to the start. Banner views
     * already on screen are hidden first, and bannerHidden is cleared before the checks, even when
     * those checks then fail.
     */
    public void showBannerAd(final Activity activity, final BannerCallback callback) {
        LogUtils.debug("[Yodo1AdvertHelper] Yodo1AdvertHelper, showBannerAd call ...");

        hideBannerViews(activity);

        DmpTracker.track("BannerAdShow", "", "");

        bannerHidden = false;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            LogUtils.info("[Yodo1AdvertHelper] Show banner ad failed, the network is unavailable.");
            DmpTracker.track("BannerAdShow", "", "fail");

            callback.onBannerShowFailed(AdErrorCode.ADVERT_ERROR_NETWORK);
            return;
        }

        if (bannerAdCodes.size() == 0) {
            LogUtils.info("[Yodo1AdvertHelper] Show banner ad failed, ad list is empty.");
            DmpTracker.track("BannerAdShow", "", "fail");

            callback.onBannerShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
            return;
        }

        // 获取广告切换时间间隔
        final long interval = AdConfigUtils.getBannerSwitchInterval();

        // 获取播放队列首位Banner
        String advertCode = bannerAdCodes.get(0);

        LogUtils.debug("[Yodo1AdvertHelper] The banner ads list: " + bannerAdCodes.toString() + ", first ad code: " + advertCode);

        showBannerAdByChannel(activity, advertCode, interval, new AdEventListener() {
            private int tryIndex = 0;
            private long showTime = 0;
            // bannerShown records that at least one banner was shown in this rotation. When every code
            // then fails, the rotation restarts from index 0 instead of reporting failure.
            private boolean bannerShown = false;

            @Override
            public void onEvent(int eventCode, String advertCode) {
                LogUtils.debug("[Yodo1AdvertHelper] ShowBanne onEvent, event code: " + eventCode + ", ad code: " + advertCode);
                switch (eventCode) {
                    case 0:
                        //当前展示广告被移除
                        callback.onBannerClosed();

                        //移除Banner广告视图
                        hideBannerViews(activity);
                        trackAdEvent(activity, "Close", advertCode);

                        break;
                    // Event 4 here is the switch timer posted by showBannerAdByChannel, not a
                    // display. hideBanner and removeBanner set bannerHidden, so a timer that fires
                    // after either call ends the rotation.
                    case 4:
                        //切换时间到达后，切换到下一个Banner
                        if (bannerHidden) {
                            LogUtils.debug("[Yodo1AdvertHelper] Banner广告隐藏或者关闭  中止循环");
                            return;
                        }

                        // With a single code there is nothing to switch to, so the first banner
                        // stays up and no timer restarts the cycle.
                        if (bannerAdCodes.size() == 1) {
                            LogUtils.debug("[Yodo1AdvertHelper] Banner列表唯一  中止循环");
                            return;
                        }

                        bannerShown = true;
                        LogUtils.debug("[Yodo1AdvertHelper] Time2 == " + System.currentTimeMillis() + "   " + advertCode);
                        LogUtils.debug("[Yodo1AdvertHelper] Time3 == " + (System.currentTimeMillis() - showTime) + "   " + advertCode);
                        LogUtils.debug("[Yodo1AdvertHelper] Banner正常播放  advertCode == " + advertCode);
                        String adCode;
                        // Example: with codes [A, B, C], the switches go A to B, then B to C, and
                        // from C tryIndex resets to 0 so A shows again.
                        if (tryIndex < bannerAdCodes.size() - 1) {
                            tryIndex += 1;
                            adCode = bannerAdCodes.get(tryIndex);
                            LogUtils.debug("[Yodo1AdvertHelper] [" + advertCode + "] banner ad has been shown, will try to play [" + adCode + "] banner ad.");
                        } else {
                            //回到首次重播逻辑
                            tryIndex = 0;
                            adCode = bannerAdCodes.get(tryIndex);
                            LogUtils.debug("[Yodo1AdvertHelper] All banner ads are played finish, in one loop, the ad code: " + adCode);
                        }

                        // 移除上一个Banner广告
                        hideBannerViews(activity);

                        // 开始展示下一个广告
                        showBannerAdByChannel(activity, adCode, interval, this);
                        break;
                    case 2:
                        //监听Banner点击事件
                        callback.onBannerClicked();
                        trackAdEvent(activity, "Click", advertCode);


                        break;
                    case 6:
                        //Banner广告展示成功
                        LogUtils.debug("[Yodo1AdvertHelper] Show [" + advertCode + "] banner ad successfully");
                        DmpTracker.track("BannerAdShow", "", "success");

                        showTime = System.currentTimeMillis();
                        LogUtils.debug("[Yodo1AdvertHelper] Time1 == " + showTime + "   " + advertCode);
                        callback.onBannerShow();
                        trackAdEvent(activity, "DisPlay", advertCode);
                        break;
                }
            }

            @Override
            public void onAdError(int code, String message, String advertCode) {

                // Banner广告失败上报
                trackAdEvent(activity, "ShowFailed", advertCode);
                ErrorUploadHelper.getInstance().recordError(activity, advertCode, code, 0, message, AdvertType.Banner);

                // Example: with codes [A, B] and no banner shown yet, an error on A tries B, and
                // an error on B reports failure. If a banner had shown earlier in the rotation,
                // the error on B instead restarts from A once.
                if (tryIndex < bannerAdCodes.size() - 1) {
                    tryIndex += 1;
                    String adCode = bannerAdCodes.get(tryIndex);
                    LogUtils.debug("[Yodo1AdvertHelper] Show [" + advertCode + "] banner ad failed, will try to play [" + adCode + "] banner ad.");
                    showBannerAdByChannel(activity, adCode, interval, this);
                } else {
                    LogUtils.debug("[Yodo1AdvertHelper] Show all banner ads failed...");
                    if (bannerShown) {
                        // bannerShown is reset so that a second full pass of failures, with no success in
                        // between, ends in onBannerShowFailed rather than looping forever.
                        bannerShown = false;
                        //回到首次重播逻辑
                        tryIndex = 0;
                        String adCode = bannerAdCodes.get(tryIndex);
                        // 移除上一个Banner广告
                        hideBannerViews(activity);

                        // 开始展示下一个广告
                        LogUtils.debug("[Yodo1AdvertHelper] Will try to play [" + adCode + "] banner ad.");
                        showBannerAdByChannel(activity, adCode, interval, this);
                    } else {
                        DmpTracker.track("BannerAdShow", "", "fail");
                        callback.onBannerShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Before touching the UI, it checks that the adapter exists and has a cached banner. Either
     * miss is reported as error 0 through the listener, so the rotation tries the next code.
     */
    private void showBannerAdByChannel(final Activity activity, final String advertCode, final long interval, final AdEventListener listener) {
        LogUtils.debug("[Yodo1AdvertHelper] showBannerAdByChannel call ..." + advertCode);

        DmpTracker.track("BannerAdShowChannel", advertCode, "");

        final AdNetworkAdapter adapter = AdapterFactory.getInstance().getAdapters().get(advertCode);
        if (adapter == null) {
            LogUtils.debug("[Yodo1AdvertHelper] Try to show [" + advertCode + "]"
                    + " banner ad failed, the network adapter is not exist.");

            DmpTracker.track("BannerAdShowChannel", advertCode, "fail");

            listener.onAdError(0, "the network adapter is not exist", advertCode);
            return;
        }

        if (!this.isAdCached(advertCode)) {
            LogUtils.debug("[Yodo1AdvertHelper] Try to show [" + advertCode + "]"
                    + " banner ad failed, no cached ads.");

            DmpTracker.track("BannerAdShowChannel", advertCode, "fail");

            listener.onAdError(0, "no cached banner ads", advertCode);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.showBanner(activity, new AdEventListener() {
                    @Override
                    public void onEvent(int eventCode, final String advertCode) {

                        LogUtils.debug("[Yodo1AdvertHelper] onEvent, event code: " + eventCode + ", ad code: " + advertCode);

                        if (eventCode == 0) {

                            listener.onEvent(eventCode, advertCode);

                        } else if (eventCode == 2) {
                            DmpTracker.track("BannerAdShowChannel", advertCode, "click");
                            listener.onEvent(eventCode, advertCode);

                        } else if (eventCode == 4) {
                            // 记录广告播放结束
                            onAdShowEnd(AdvertType.Banner, advertCode);
                            //发送展示结果事件
                            DmpTracker.track("BannerAdShowChannel", advertCode, "success");
                            // The adapter's display event (4) reaches the rotation listener as 6,
                            // meaning shown. The rotation listener receives 4 only from the timer
                            // below, when it is time to switch.
                            listener.onEvent(6, advertCode);
                            // The Handler is created inside the UI-thread runnable, so it uses the
                            // main looper and the switch event arrives on the UI thread too. Each
                            // display posts its own timer, and nothing in this class cancels it.
                            LogUtils.debug("[Yodo1AdvertHelper] showBannerAdByChannel 切换时间 = " + interval);
                            // 开启计时器
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 切换时间到达后，事件上报，引发Banner切换
                                    listener.onEvent(4, advertCode);
                                }
                            }, interval);
                        }
                    }

                    @Override
                    public void onAdError(int errorCode, String errorMessage, String advertCode) {

                        LogUtils.debug("[Yodo1AdvertHelper] Show [" + advertCode + "] banner ad failed, "
                                + "ErrorCode: " + errorCode + ", "
                                + "ErrorMessage: " + errorMessage);

                        // DMP Track
                        DmpTracker.track("BannerAdShowChannel", advertCode, "fail");

                        // 发送展示结果事件
                        listener.onAdError(0, errorMessage, advertCode);
                    }
                });
            }
        });

    }

    /**
     * Checks only for a cached banner. A code with no adapter counts as not cached.
     */
    public boolean isAdCached(String advertCode) {
        final AdNetworkAdapter adapter = AdapterFactory.getInstance().getAdapters().get(advertCode);
        return adapter != null && adapter.hasCachedBanner();
    }

    /**
     * Sets bannerHidden so the rotation stops at its next timer, then asks every banner adapter in
     * the list to remove its banner rather than hide it.
     */
    public void removeBanner(Activity activity) {
        bannerHidden = true;
        removeBannerAds(activity);
    }

    public void removeBannerAds(Activity activity) {
        LogUtils.debug("[Yodo1AdvertHelper] removeBannerAd call ...");

        for (int i = 0; i < bannerAdCodes.size(); i++) {
            String advertCode = bannerAdCodes.get(i);
            AdNetworkAdapter adapter = AdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter == null) {
                continue;
            }

            adapter.removeBanner(activity);
        }
    }

    /**
     * Returns true once an attempt starts; the outcome arrives through callback, which must be
     * non-null for the early failure paths. The position and size arguments are passed unchanged
     * to each network tried.
     */
    public boolean showNativeAd(final Activity activity, final float x, final float y, final float width, final float height, final NativeCallback callback) {
        LogUtils.debug("[Yodo1AdvertHelper] showNative call ...");

        DmpTracker.track("NativeAdShow", "", "");

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            LogUtils.info("[Yodo1AdvertHelper] Show native ad failed, the network is unavailable.");
            DmpTracker.track("NativeAdShow", "", "fail");
            callback.onNativeShowFailed(AdErrorCode.ADVERT_ERROR_NETWORK);
            return false;
        }

        if (nativeAdCodes.size() == 0) {
            LogUtils.info("[Yodo1AdvertHelper] Show native ad failed, native ad list is null.");
            DmpTracker.track("NativeAdShow", "", "fail");
            callback.onNativeShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
            return false;
        }

        long interval = AdConfigUtils.getNativeInterval();
        if (System.currentTimeMillis() - lastNativeShowTime < interval) {
            LogUtils.info("Show native ad failed, ad interval not completed.");
            DmpTracker.track("NativeAdShow", "", "fail");
            callback.onNativeShowFailed(AdErrorCode.ADVERT_ERROR_MISS_INTERVAL);
            return false;
        }

        String advertCode = nativeAdCodes.get(0);

        LogUtils.debug("[Yodo1AdvertHelper] The native ads list: " + nativeAdCodes.toString() + ", first ad code: " + advertCode);

        showNativeAdByChannel(activity, advertCode, x, y, width, height, new AdEventListener() {
            private int tryIndex = 0;
            // Starts false for each call, because each showNativeAd call builds a new listener; it
            // limits that call to a single onNativeClosed.
            private boolean closed;

            @Override
            public void onAdError(int code, String message, String advertCode) {
                trackAdEvent(activity, "ShowFailed", advertCode);

                // Example: with codes [A, B], an error on A tries B at the same position and size,
                // and an error on B reports the loaded-failed error.
                if (tryIndex < nativeAdCodes.size() - 1) {
                    tryIndex += 1;
                    String adCode = nativeAdCodes.get(tryIndex);
                    LogUtils.debug("[Yodo1AdvertHelper] Show [" + advertCode + "] native(原生广告) ad failed, will try to play [" + adCode + "] native ad.");
                    showNativeAdByChannel(activity, adCode, x, y, width, height, this);
                } else {
                    //fail
                    LogUtils.warn("[Yodo1AdvertHelper] No cached native ads successfully");
                    DmpTracker.track("NativeAdShowChannel", "", "fail");
                    if (callback != null) {
                        callback.onNativeShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                    }
                }
            }

            @Override
            public void onEvent(int eventCode, String advertCode) {
                LogUtils.debug("showNativeAd onEvent, event code: " + eventCode + ", advert code: " + advertCode);

                switch (eventCode) {
                    case 0:
                        // A click's delayed close and the network's own close are one close.
                        if (closed) {
                            break;
                        }
                        closed = true;
                        trackAdEvent(activity, "Close", advertCode);
                        callback.onNativeClosed();
                        DmpTracker.track("NativeAdShow", "", "close");
                        break;

                    case 4:
                        // The native interval runs from this display time, as the interstitial
                        // interval does.
                        lastNativeShowTime = System.currentTimeMillis();
                        callback.onNativeShow();
                        LogUtils.debug("[Yodo1AdvertHelper] Display [" + advertCode + "] native(原生广告) ad successfully");
                        trackAdEvent(activity, "DisPlay", advertCode);
                        break;
                    case 2:
                        trackAdEvent(activity, "Click", advertCode);
                        callback.onNativeClicked();
                        DmpTracker.track("NativeAdShow", "", "click");
                        break;
                }
            }
        });

        return true;
    }

    /**
     * A missing adapter is reported at once as error 2. Adapter errors are also re-sent with code
     * 2, replacing the adapter's own code, which then reaches only the log line below.
     */
    private void showNativeAdByChannel(final Activity activity, final String advertCode, final float x, final float y, final float width, final float height, final AdEventListener listener) {
        final AdNetworkAdapter adapter = AdapterFactory.getInstance().getAdapters().get(advertCode);
        if (adapter == null) {
            LogUtils.debug("[Yodo1AdvertHelper] Try to show [" + advertCode + "] native ad failed, the network adapter is not exist.");
            listener.onAdError(2, "the network adapter is not exist", advertCode);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.showNative(activity, x, y, width, height, new AdEventListener() {
                    @Override
                    public void onEvent(int eventCode, final String advertCode) {
                        LogUtils.debug("[Yodo1AdvertHelper] onEvent, event code: " + eventCode + ", ad code: " + advertCode);
                        if (eventCode == 0) {
                            // A native close is reported to the caller 10 seconds late. A click
                            // also schedules a delayed close event; the caller's listener passes on
                            // only the first close of a show.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onEvent(0, advertCode);
                                }
                            }, 10 * 1000);
                        } else if (eventCode == 4) {
                            //记录广告播放结束
                            onAdShowEnd(AdvertType.Native, advertCode);
                            //发送展示结果事件
                            listener.onEvent(4, advertCode);
                        } else if (eventCode == 2) {
                            // The click is forwarded at once, and a close is scheduled 10 seconds
                            // later. Example: a click at t=0 and a network close at t=3 s post
                            // closes for t=10 s and t=13 s, and the caller's closed flag reports
                            // only the one at t=10 s.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onEvent(0, advertCode);
                                }
                            }, 10 * 1000);
                            listener.onEvent(2, advertCode);
                        }
                    }

                    @Override
                    public void onAdError(int code, String message, String advertCode) {
                        LogUtils.debug("[Yodo1AdvertHelper] [" + advertCode + "] native(原生广告) ad failed, ErrorCode: " + code + ", ErrorMessage: " + message);


                        // 发送展示结果事件
                        listener.onAdError(2, message, advertCode);
                    }
                });
            }
        });

    }

    /**
     * Unlike interstitial and native, there is no interval check; only an unavailable network or
     * an empty list stops the attempt.
     */
    public boolean showVideoAd(final Activity activity, final VideoCallback callback) {

        DmpTracker.track("VideoAdShow", "", "");

        LogUtils.debug("[Yodo1AdvertHelper] showVideoAd call ...");

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            LogUtils.info("[Yodo1AdvertHelper] Show rewarded video ad failed, the network is unavailable.");
            DmpTracker.track("VideoAdShow", "", "fail");
            callback.onVideoShowFailed(AdErrorCode.ADVERT_ERROR_NETWORK);
            return false;
        }

        if (videoAdCodes.size() == 0) {
            LogUtils.info("[Yodo1AdvertHelper] Show rewarded video ad failed, ads list is empty.");
            DmpTracker.track("VideoAdShow", "", "fail");
            callback.onVideoShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
            return false;
        }

        String advertCode = videoAdCodes.get(0);

        LogUtils.debug("[Yodo1AdvertHelper] The rewarded video ads list: " + videoAdCodes.toString() + ", first ad code: " + advertCode);

        showVideoAdByChannel(activity, advertCode, new VideoShowListener(activity, callback));

        return true;
    }

    /**
     * Holds the state of one video show: tryIndex for walking videoAdCodes on errors, and
     * rewarded, which event 5 sets.
     */
    class VideoShowListener implements AdEventListener {
        final Activity activity;
        final VideoCallback callback;

        private int tryIndex;
        boolean rewarded;

        VideoShowListener(Activity activity, VideoCallback callback) {
            this.activity = activity;
            this.callback = callback;
            tryIndex = 0;
            rewarded = false;
        }

        @Override
        public void onEvent(int eventCode, String advertCode) {
            LogUtils.debug("[Yodo1AdvertHelper] showVideoAd onEvent, event code: " + eventCode + ", ad code: " + advertCode);

            switch (eventCode) {
                case 0:
                    // The close is reported after 500 ms, so a reward event (5) arriving shortly
                    // after the close still counts, and onVideoRewarded comes before
                    // onVideoClosed. Example: a close at t=0 and a reward at t=100 ms are both
                    // reported at t=500 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (rewarded) {
                                callback.onVideoRewarded();
                            }
                            callback.onVideoClosed();
                        }
                    }, 500);
                    break;
                case 5:
                    rewarded = true;
                    break;
                case 4:
                    LogUtils.debug("[Yodo1AdvertHelper] Display [" + advertCode + "] rewarded video ad successfully");
                    trackAdEvent(activity, "DisPlay", advertCode);
                    callback.onVideoShow();
                    break;
                case 2:
                    trackAdEvent(activity, "Click", advertCode);
                    callback.onVideoClicked();
                    break;
            }
        }

        @Override
        public void onAdError(int code, String message, String advertCode) {

            trackAdEvent(activity, "ShowFailed", advertCode);

            if (tryIndex < videoAdCodes.size() - 1) {
                tryIndex += 1;
                String adCode = videoAdCodes.get(tryIndex);
                LogUtils.debug("[Yodo1AdvertHelper] Show [" + advertCode + "] rewarded video ad failed, will try to play [" + adCode + "] rewarded video ad.");
                showVideoAdByChannel(activity, adCode, this);
            } else {
                LogUtils.warn("[Yodo1AdvertHelper] No cached rewarded video ads successfully");
                DmpTracker.track("VideoAdShow", "", "fail");
                if (callback != null) {
                    callback.onVideoShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                }
            }
        }
    }

    /**
     * Counts the play on close (event 0) before the caller hears of it. This method starts no new
     * load; within this class, loadVideoAd is called from initAdapters and isVideoAdLoaded.
     */
    private void showVideoAdByChannel(final Activity activity, String advertCode, final AdEventListener listener) {
        LogUtils.debug("[Yodo1AdvertHelper] showVideoAdByChannel call ...");

        final AdNetworkAdapter adapter = AdapterFactory.getInstance().getAdapters().get(advertCode);
        if (adapter == null) {
            LogUtils.debug("[Yodo1AdvertHelper] Try to show [" + advertCode + "] rewarded video ad failed, the network adapter is not exist.");
            listener.onAdError(11, "the network adapter is not exist", advertCode);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.showVideo(activity, new AdEventListener() {
                    @Override
                    public void onEvent(int eventCode, String advertCode) {
                        if (eventCode == 0) {
                            // 记录广告播放结束
                            onAdShowEnd(AdvertType.Video, advertCode);
                        }
                        listener.onEvent(eventCode, advertCode);
                    }

                    @Override
                    public void onAdError(int errorCode, String errorMessage, String advertCode) {
                        listener.onAdError(errorCode, errorMessage, advertCode);
                    }
                });
            }
        });
    }

    /**
     * Hides the banner of every adapter in the list on the calling thread, not posted to the UI
     * thread. It does not touch bannerHidden, so the rotation keeps going.
     */
    public void hideBannerViews(Activity activity) {
        LogUtils.debug("[Yodo1AdvertHelper] HideBanner call ...");

        for (int i = 0; i < bannerAdCodes.size(); i++) {
            String advertCode = bannerAdCodes.get(i);
            AdNetworkAdapter adapter = AdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter == null) {
                continue;
            }

            adapter.hideBanner(activity);

        }
    }

    /**
     * Set by hideBanner and removeBanner and cleared by showBannerAd. The rotation listener reads
     * it at each switch to decide whether to stop.
     */
    private boolean bannerHidden = false;

    /**
     * Unlike loadInterstitialAd and loadVideoAd, this does no network check before posting the
     * load to the UI thread.
     */
    public void reloadNativeAd(final AdNetworkAdapter adapter, final Activity activity, String advertCode) {
        // 重新加载上报
        DmpTracker.track("NativeAdReloadResultChannel", advertCode, "");

        LogUtils.debug("[Yodo1AdvertHelper] reloadNativeAdvert: " + advertCode);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.loadNative(activity);
            }
        });
    }

    /**
     * Skips the load when offline. Unlike video, there is no Wi-Fi check, so it also loads over
     * mobile data.
     */
    public void loadInterstitialAd(final AdNetworkAdapter adapter, final Activity activity, final String advertCode) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            LogUtils.info("[Yodo1AdvertHelper] Load interstitial ad failed, the network is unavailable.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.loadInterstitial(activity);
            }
        });
    }

    /**
     * Hides the native ad of each adapter in the list on the calling thread. Codes without an
     * adapter are skipped.
     */
    public void hideNativeAds(final Activity activity) {
        for (int i = 0; i < nativeAdCodes.size(); i++) {
            final String advertCode = nativeAdCodes.get(i);
            AdNetworkAdapter adapter = AdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter == null) {
                continue;
            }

            adapter.hideNative(activity);
        }
    }

    /*
    游戏开屏广告接口
     */
    public boolean showSplashAd(final Activity activity, final SplashCallback callback) {
        // The list built by init is the only gate: there is no network or interval check, and
        // false is returned only when the list is empty.
        LogUtils.debug("[Yodo1AdvertHelper] showSplashAd call ...");
        if (splashAdCodes.size() == 0) {
            LogUtils.info("[Yodo1AdvertHelper] Show splash ads is failed, ad list is empty.");
            callback.onSplashShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
            return false;
        }

        String advertCode = splashAdCodes.get(0);
        LogUtils.debug("[Yodo1AdvertHelper] showSplashAdByChannel: " + advertCode);

        showSplashAdByChannel(activity, advertCode, new AdEventListener() {

            private int tryIndex = 0;

            @Override
            public void onEvent(int eventCode, String advertCode) {

                switch (eventCode) {
                    case 0:
                        callback.onSplashClosed();
                        break;
                    case 4:
                        LogUtils.debug("[Yodo1AdvertHelper] Show [" + advertCode + "] Splash ad successfully");
                        callback.onSplashShow();

                        //update to local
                        int localAdTimes = PreferenceUtils.getInt(activity, advertCode.toLowerCase());
                        // Counts go to preferences so that the next launch's initSplashAds can
                        // weigh each code's share. The per-code key is lowercased, the same key
                        // initSplashAds reads.
                        PreferenceUtils.putInt(activity, advertCode.toLowerCase(), localAdTimes + 1);
                        //总次数+1
                        PreferenceUtils.putInt(activity, "Platform_SplashAdShowAllTimes", splashShowAllTimes + 1);

                        break;
                    case 2:
                        callback.onSplashClicked();
                        break;
                }
            }

            @Override
            public void onAdError(int code, String message, String advertCode) {

                ErrorUploadHelper.getInstance().recordError(activity, advertCode, code, 0, message, AdvertType.Splash);
                // Example: with codes [A, B], an error on A tries B, and an error on B reports the
                // loaded-failed error. Each error is first passed to recordError.
                if (tryIndex < splashAdCodes.size() - 1) {
                    tryIndex += 1;
                    String adCode = splashAdCodes.get(tryIndex);
                    LogUtils.debug("[Yodo1AdvertHelper] Show [" + advertCode + "]"
                            + " Splash ad failed, will try to play [" + adCode + "] interstitial ad.");
                    showSplashAdByChannel(activity, adCode, this);
                } else {
                    LogUtils.debug("[Yodo1AdvertHelper] Show all Splash ads failed...");
                    callback.onSplashShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                }
            }

        });

        return true;
    }
}
