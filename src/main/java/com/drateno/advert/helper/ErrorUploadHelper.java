/*
 * Collects ad request failures as JSON objects in a preference-backed array and posts that array
 * inside a signed record. recordError builds one object for each target and ad-type pair per
 * process, re-reads the stored array, appends the new object and writes the array back, and it
 * also saves the newest object under a second key. uploadErrors, which init calls, checks privacy
 * consent, age restriction and a config switch, then sends the stored array together with app and
 * device fields. When the request succeeds, it removes from the front as many entries as it sent.
 * The singleton holds the in-memory duplicate list, so that list resets with each process while
 * the stored array persists.
 */
package com.drateno.advert.helper;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.drateno.advert.entity.AdvertType;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.advert.utils.AdConfigUtils;
import com.drateno.android.ops.net.NetRequestManager;
import com.drateno.android.ops.net.RequestListener;
import com.drateno.nohttp.NoHttp;
import com.drateno.nohttp.RequestMethod;
import com.drateno.nohttp.rest.Request;
import com.drateno.nohttp.rest.Response;
import com.drateno.onlineconfig.OnlineConfigManager;
import com.drateno.sdk.kit.AppUtils;
import com.drateno.sdk.kit.DeviceUtils;
import com.drateno.sdk.kit.LogUtils;
import com.drateno.sdk.kit.NetworkUtils;
import com.drateno.sdk.kit.PreferenceUtils;
import com.drateno.sdk.kit.SignUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误信息统计模块
 */
public class ErrorUploadHelper {

    /**
     * The errors not yet uploaded: read back from the cache before each new one is added, so it
     * keeps earlier runs' errors and none that an upload took.
     */
    private static JSONArray errorList = new JSONArray();

    /**
     * Holds keys of the form "target&TYPE"; once a pair is recorded, later errors for it are
     * dropped for the life of this instance, even after an upload, and the list is never
     * persisted.
     */
    private List<String> recordedErrorKeys = new ArrayList<>();

    private ErrorUploadHelper() {
    }

    /**
     * Class initialisation of the holder creates INSTANCE on the first getInstance call, and the
     * JVM runs that initialisation once.
     */
    private static class HOLDER {
        private static final ErrorUploadHelper INSTANCE = new ErrorUploadHelper();
    }

    public static ErrorUploadHelper getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * Uploads the errors that earlier runs cached.
     */
    public void init(Context context, String appKey) {
        uploadErrors(context, appKey);
    }

    public void recordError(final Context context, String target, int adErrorKind, int adErrorCode, String adErrorMessage, AdvertType type) {
        LogUtils.log("[Yodo1ErrorUpdataHelper] AdvertCode:" + target + ", adErrorCode: " + adErrorCode + ", adErrorMessage: " + adErrorMessage);

        // Example: target "mintegral_gp" with Video gives "mintegral_gp&Video"; the error code and
        // message are not part of the key, so a second failure with a different code for that pair
        // is skipped.
        String key = target + "&" + type.name();
        if (recordedErrorKeys.contains(key)) {
            LogUtils.log("[Yodo1ErrorUpdataHelper] 当前上报信息中已经包含此异常信息，重复信息将不再保存");
            return;
        }
        recordedErrorKeys.add(key);

        JSONObject errObject = new JSONObject();
        try {
            errObject.put("target", target);
            errObject.put("time", System.currentTimeMillis());

            // A type outside these five gets no step_id or step_des.
            if (type==AdvertType.Interstitial){
                errObject.put("step_id", "requestInterstitialAD");
                errObject.put("step_des", "请求插屏广告");
            }else if(type==AdvertType.Video){
                errObject.put("step_id", "requestVideoAD");
                errObject.put("step_des", "请求视频广告");
            }else if(type==AdvertType.Banner){
                errObject.put("step_id", "requestBannerAD");
                errObject.put("step_des", "展示Banner广告");
            }else if(type==AdvertType.Splash){
                errObject.put("step_id", "requestSplashAD");
                errObject.put("step_des", "展示开屏广告");
            }else if(type==AdvertType.Native){
                errObject.put("step_id", "requestNativeAD");
                errObject.put("step_des", "请求原生广告");
            }
            // Kind 6 example: code 0 with message "timeout" gives type_id "1003" and the message;
            // code 7 with an empty message gives type_id 7 and the generic text; anything else
            // stores both as given. Kinds other than 5 and 6 get no type fields.
            if (adErrorKind == 6) {

                if (adErrorCode==0 && !TextUtils.isEmpty(adErrorMessage)){
                    errObject.put("type_id", "1003");
                    errObject.put("type_des", adErrorMessage);
                }else if(adErrorCode!=0 && TextUtils.isEmpty(adErrorMessage)){
                    errObject.put("type_id", adErrorCode);
                    errObject.put("type_des", "广告请求失败");
                }else {
                    errObject.put("type_id", adErrorCode);
                    errObject.put("type_des", adErrorMessage);
                }
                errObject.put("advice_solver", "it");
            } else if (adErrorKind == 5) {
                errObject.put("type_id", "1000");
                errObject.put("type_des", "缺少参数");
                errObject.put("advice_solver", "ops");
            }
            // Re-reading the cache means entries removed by a successful upload are not written
            // back; if parsing throws, the exception is caught and errorList keeps its earlier
            // contents.
            String cache = PreferenceUtils.getString(context, "Yodo1ErrorUpdataMsg");
            errorList = new JSONArray(TextUtils.isEmpty(cache) ? "[]" : cache);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        errorList.put(errObject);

        // The cached errors and the new one are written back together.
        PreferenceUtils.putString(context, "Yodo1ErrorUpdataMsg", errorList.toString());
        //这里增加最新错误信息提示
        PreferenceUtils.putString(context, "Yodo1ErrorRecentMsg", errObject.toString());
    }

    // 上传本地缓存的错误信息
    public void uploadErrors(final Context context, String appKey) {

        // When this check fails, the method returns and leaves the cache as it is, so entries wait
        // for a later call made after consent.
        boolean hasConsent = Yodo1Advert.getPrivacy().hasUserConsent();
        boolean ageRestricted = Yodo1Advert.getPrivacy().isAgeRestrictedUser();
        if (ageRestricted || !hasConsent) {
            LogUtils.log("[Yodo1ErrorUpdataHelper] 当前隐私未同意或者为儿童, 错误信息收集开关关闭，暂停上报");
            return;
        }

        if (!AdConfigUtils.isErrorReportEnabled()) {
            LogUtils.log("[Yodo1ErrorUpdataHelper] 错误信息收集开关关闭，暂停上报");
            return;
        }

        String errorMessageCache = PreferenceUtils.getString(context, "Yodo1ErrorUpdataMsg");

        if (TextUtils.isEmpty(errorMessageCache)) {
            LogUtils.log("[Yodo1ErrorUpdataHelper] 本地无缓存信息，暂停上报");
            return;
        }

        String networkName = "net_error";

        // Any other network type, including none, keeps "net_error".
        int networkType = NetworkUtils.getNetworkType(context);
        if(networkType == 1){
            networkName = "wifi";
        }else if(networkType == 2){
            networkName = "4g";
        }else if(networkType == 3){
            networkName = "2g";
        }

        Locale locale;
        // From API 24 onward the first entry of the locale list is used; older versions read the
        // single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }

        JSONObject recordObj = new JSONObject();
        JSONObject errorObj = new JSONObject();
        try {

            // The payload is the persisted cache, which may include errors from earlier sessions.
            JSONArray cachedErrors = new JSONArray(errorMessageCache);
            // If any put throws, the catch below only prints the error, and whatever was filled in
            // so far is still sent.
            errorObj.put("game_appkey", appKey);
            errorObj.put("game_version", AppUtils.getClientVersion(context));
            errorObj.put("channel", OnlineConfigManager.channelCode);
            errorObj.put("sdk_type", OnlineConfigManager.sdkType);
            errorObj.put("sdk_version", OnlineConfigManager.sdkVersion);
            errorObj.put("os", "android");
            errorObj.put("os_version", Build.VERSION.RELEASE);
            errorObj.put("device_id", DeviceUtils.getDeviceId(context));
            errorObj.put("device_name", Build.MODEL);
            errorObj.put("device_country_code", locale.getCountry());
            errorObj.put("device_language_code", locale.getLanguage());
            errorObj.put("network", networkName);
            errorObj.put("error", cachedErrors);
            // One timestamp feeds both the signed string and the timestamp field, so the two
            // always agree.
            long time = System.currentTimeMillis();
            recordObj.put("record", "client_ad");
            recordObj.put("sign", SignUtils.sign("client_ad" + time + "SIGN_SALT_PLACEHOLDER"));
            recordObj.put("timestamp", time);
            recordObj.put("data", errorObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 将JSON转换为字符串
        String requestBody = recordObj.toString();
        LogUtils.log("[Yodo1ErrorUpdataHelper] Request body: " + requestBody);

        // 创建Nohttp请求，类型为POST
        String address = System.getProperty("drateno.server", "https://feedback.example") + "/api/feedback";
        Request request = NoHttp.createStringRequest(address, RequestMethod.POST);

        // 设置请求体
        request.setDefineRequestBody(requestBody, "text/plain;charset=UTF-8");

        // 记录日志
        LogUtils.log("[Yodo1ErrorUpdataHelper] Sending POST request to " + request.url());

        // 发送请求并处理结果
        NetRequestManager.getInstance().add(0, request, new RequestListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                LogUtils.log("[Yodo1ErrorUpdataHelper] Connect onSucceed, the response: " + response.get());
                // Only the errors sent are cleared; those recorded while the request was out stay.
                try {
                    // Example: the request sent 3 entries and recordError added 2 while it was in
                    // flight, so the 5 cached entries lose their first 3 and 2 remain. If nothing
                    // remains, an empty string is stored, and the next uploadErrors then returns
                    // early.
                    JSONArray cached = new JSONArray(PreferenceUtils.getString(context, "Yodo1ErrorUpdataMsg"));
                    for (int i = new JSONArray(errorMessageCache).length(); i > 0; i--) {
                        cached.remove(0);
                    }
                    PreferenceUtils.putString(context, "Yodo1ErrorUpdataMsg", cached.length() == 0 ? "" : cached.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Nothing is removed on failure, so the same entries are sent again on the next
                // upload.
                LogUtils.log("[Yodo1ErrorUpdataHelper] Connect onFailed");
            }
        }, false);
    }
}
