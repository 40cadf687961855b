/*
 * Builds analytics requests for game and ad events and sends them to collection endpoints,
 * reporting outcomes only through callbacks that log them rather than through return values. Most
 * methods first read the logged-in account's openId and the configured game id, and drop the
 * report with a log line when either is null or empty, so they only send after initialization and
 * login. Values go into query strings sent with HttpClient.get, except the video-ad info, which is
 * passed as a separate body to a PostThread. The request-building code catches exceptions and logs
 * or ignores them instead of throwing. A shared instance is held by ReportHolder.INSTANCE.
 */
package app.report;

import androidx.annotation.RestrictTo;

import com.talretia.game.mpsdk.base.Ad;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

import mp.sdk.internal.core.net.HttpClient;
import mp.sdk.internal.core.util.ApkInfoLoader;
import mp.sdk.internal.core.util.GameConfig;
import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;
import mp.sdk.internal.core.util.PostThread;
import mp.sdk.internal.core.util.SpStore;

/**
 * RestrictTo with Scope.LIBRARY marks the class for use inside its own library only, and Android
 * lint flags calls from outside it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ReportManager {

    /**
     * Looks up the openId and game id itself and hands them to sendEvent only when both are
     * non-empty. The account lookup sits outside any try block, so an exception from it reaches
     * the caller.
     */
    public void reportEvent(int eventId, String param1, String param2) {
        String userId = AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getOpenId();
        String gameId = GameConfig.getGameId();
        // The openId is tested first, so when both ids are missing only the userId message is
        // logged.
        if (userId == null || userId.length() == 0) {
            Logger.log("report", "reportEvent-->userid is null,请在初始化并且登录成功后在调用该接口");
        } else if (gameId == null || gameId.length() == 0) {
            Logger.log("report", "reportEvent-->gameId is null,请在初始化成功并且登录成功后调用该接口");
        } else {
            sendEvent(userId, gameId, eventId, param1, param2);
        }
    }

    /**
     * Repeats the id check, so a direct call with a missing id logs and sends nothing. gameId and
     * userId are appended to the event URL without encoding.
     */
    public void sendEvent(String userId, String gameId, int eventId, String param1, String param2) {
        if (userId == null || userId.length() == 0 || gameId == null || gameId.isEmpty()) {
            Logger.log("report", "reportEvent-->userid|gameId is null");
            return;
        }
        try {
            StringBuffer sb = new StringBuffer("https://collector.example");
            sb.append("/MiniGameLog/log/event.action?");
            sb.append("gameid=").append(gameId).append("&");
            sb.append("userid=").append(userId).append("&");
            sb.append("eventid=").append(eventId).append("&");
            // URLEncoder.encode with "utf-8" declares UnsupportedEncodingException, which is one
            // reason the building sits inside try. A null or empty param becomes an empty value;
            // param1 "a b" goes out as param1=a+b.
            sb.append("param1=").append(param1 == null || param1.length() == 0 ? "" : URLEncoder.encode(param1, "utf-8")).append("&");
            sb.append("param2=").append(param2 == null || param2.length() == 0 ? "" : URLEncoder.encode(param2, "utf-8"));
            // The anonymous callback captures the raw arguments, so its log shows param1 and
            // param2 as passed, not as encoded in the URL.
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.log("report", "reportEvent-->上报成功; gameid=" + gameId + ",userid:" + userId + ",eventid:" + eventId + ",param1:" + param1 + ",param2:" + param2 + " , response=" + response);
                }

                @Override
                public void onError(String errorMsg) {
                    Logger.log("report", "reportEvent-->上报失败; gameid=" + gameId + ",userid:" + userId + ",eventid:" + eventId + ",param1:" + param1 + ",param2:" + param2 + ", errorMsg=" + errorMsg);
                }
            };
            HttpClient.get(sb.toString(), callback);
        } catch (Exception e) {
            Logger.log("report", "上报通用打点事件失败.eventId" + eventId + " , e= " + e);
        }
    }

    /**
     * 上报视频观看的app信息
     */
    public void reportVideoAdInfo(String adPosition, String channel, String sceneCode, boolean isClick, long startTime, long endTime, String pkgName, String appName, String adInfo, String icon, String downloadUrl) {
        // Nothing is sent without gameId, openId and a non-empty package name. The body is built
        // from the arguments with ecpm fixed at 0 and complete fixed at 1, and no value is
        // URL-encoded.
        try {
            String userId = AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getOpenId();
            String gameId = GameConfig.getGameId();
            if (gameId == null || gameId.isEmpty()|| userId == null || userId.isEmpty()) {
                Logger.log("report", "上报视频观看的app信息事件失败.gameid|openid is null ");
                return;
            }
            if (pkgName == null || pkgName.isEmpty()) {
                Logger.log("report", "上报视频观看的app信息事件失败.pkgName is null ");
                return;
            }
            StringBuffer sb = new StringBuffer();
            sb.append("gameId=").append(gameId).append("&");
            sb.append("openId=").append(userId).append("&");
            sb.append("adPosition=").append(adPosition).append("&");
            sb.append("channel=").append(channel).append("&");
            sb.append("ecpm=0").append("&");
            sb.append("sceneCode=").append(sceneCode).append("&");
            sb.append("complete=1").append("&");
            sb.append("click=").append(isClick ? 1 : 0).append("&");
            sb.append("startTime=").append(startTime).append("&");
            sb.append("endTime=").append(endTime).append("&");
            sb.append("pkgName=").append(pkgName).append("&");
            sb.append("appName=").append(appName).append("&");
            sb.append("adInfo=").append(adInfo).append("&");
            sb.append("icon=").append(icon).append("&");
            sb.append("downloadUrl=").append(downloadUrl);
            String params = sb.toString();

            // The URL ends in '?' but carries no query here; params is given to PostThread as a
            // separate argument.
            String url = "https://collector.example/MiniGameLog/log/appAdcVideo.action?";
            Logger.log("report", "url--" + url);
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.log("report", "上报视频观看的app信息事件成功. res---" + response);
                }

                @Override
                public void onError(String errorMsg) {
                    Logger.log("report", "error--" + errorMsg);
                }
            };
            // PostThread receives the URL, the body and the callback and is started; this method
            // does not wait for the request's result.
            new PostThread(url, params, callback).start();
        } catch (Exception e) {
            Logger.log("report", "上报视频观看的app信息事件失败.e= " + e);
        }
    }

    /**
     * 上报下载成功的apk信息
     */
    public void reportDownloadedApkInfo(String pkgName, String location) {
        // Sends one downloaded package and its location as a GET. pkgName is tested only with
        // isEmpty, so a null pkgName throws inside the try and ends in the catch's log line.
        try {
            String userId = AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getOpenId();
            String gameId = GameConfig.getGameId();
            if (gameId == null || gameId.isEmpty()|| userId == null || userId.isEmpty()) {
                Logger.log("report", "上报下载成功的apk信息事件失败.gameid|openid is null ");
                return;
            }
            if (pkgName.isEmpty()) {
                Logger.log("report", "上报下载成功的apk信息事件失败.pkg is null ");
                return;
            }
            StringBuffer sb = new StringBuffer();
            sb.append("gameId=").append(gameId).append("&");
            sb.append("userId=").append(userId).append("&");
            sb.append("pkgName=").append(pkgName).append("&");
            sb.append("location=").append(location);
            String params = sb.toString();

            String url = "https://collector.example/MiniGameLog/log/appAdcDownInfo.action?" + params;
            Logger.log("report", "url--" + url);
            HttpClient.get(url, new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.log("report", "上报下载成功的apk信息事件成功. res---" + response);
                    // Each successful request stores the current time under the key
                    // reportDownloadedApks reads back as the starting time for ApkInfoLoader. A
                    // failed request leaves the stored time unchanged, and with several apks the
                    // latest success overwrites earlier ones.
                    SpStore.Holder.INSTANCE.instance.save("MPSDKReportDownloadedApkInfosSelfLastTime", System.currentTimeMillis());
                }

                @Override
                public void onError(String errorMsg) {
                    Logger.log("report", "error--" + errorMsg);
                }

            });
        } catch (Exception e) {
            Logger.log("report", "上报下载成功的apk信息事件失败.e= " + e);
        }
    }

    /**
     * 上报用户账户下载成功的应用信息
     */
    public void reportDownloadedApks() {
        // Asks ApkInfoLoader for apks using the time of the last successful report, then reports
        // each usable entry through its own request.
        try {
            SpStore store = SpStore.Holder.INSTANCE.instance;
            long lastTime = 0L;
            try {
                // The stored value is cast to Long, and the default passed is Integer 0; if the
                // read or the cast throws, lastTime keeps its initial 0L and nothing is logged.
                lastTime = (Long) store.get("MPSDKReportDownloadedApkInfosSelfLastTime", Integer.valueOf(0));
            } catch (Exception e) {
                // 读取失败时从0开始查询
            }
            List<JSONObject> apks = ApkInfoLoader.getDownloadedApkInfoList(
                    HttpClient.getContext(), lastTime);
            if (apks.isEmpty()) {
                Logger.log("report", "上报下载成功的apk信息事件失败.未查询到下载的apk信息. ");
                return;
            }
            // org.json's optString returns an empty string for a missing key, so the isEmpty tests
            // are what skip entries lacking packagename or path.
            for (JSONObject jsonObject : apks) {
                String pkg = jsonObject.optString("packagename");
                String path = jsonObject.optString("path");
                if (pkg == null || pkg.isEmpty()
                        || path == null || path.isEmpty()) {
                    continue;
                }
                // Every usable entry triggers its own request and, on success, its own timestamp
                // save.
                reportDownloadedApkInfo(pkg, path);
            }
        } catch (Exception e) {
            Logger.log("report", "上报下载成功的apk信息事件失败.e= " + e);
        }
    }

    /**
     * 批量上报展示事件
     */
    public void reportShowEvents(List<Ad> adList) {
        // Sends one GET for the whole batch. The aid, adid and category of each ad are joined with
        // commas in list order into three parallel values, so two ads give show_game_id=a1,a2,
        // show_ad_id=d1,d2 and param1=c1,c2.
        try {
            if (adList == null || adList.isEmpty()) {
                Logger.log("report", "批量上报展示事件失败.adList is null ");
                return;
            }
            String userId = AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getOpenId();
            String gameId = GameConfig.getGameId();
            if (gameId == null || gameId.isEmpty() || userId == null || userId.isEmpty()) {
                Logger.log("report", "批量上报展示事件失败.gameid|openid is null ");
                return;
            }
            StringBuffer sbAid = new StringBuffer("");
            StringBuffer sbAdid = new StringBuffer("");
            StringBuffer sbCategory = new StringBuffer("");
            // size is read once and reused by the success log to state how many ads the batch
            // held.
            int size = adList.size();
            for (int i = 0; i < size; i++) {
                // Only the first element is appended without a leading comma, so the joined lists
                // have neither a leading nor a trailing separator.
                if (i == 0) {
                    sbAid.append(adList.get(i).getAid());
                    sbAdid.append(adList.get(i).getAdid());
                    sbCategory.append(adList.get(i).getCategory());
                } else {
                    sbAid.append(",").append(adList.get(i).getAid());
                    sbAdid.append(",").append(adList.get(i).getAdid());
                    sbCategory.append(",").append(adList.get(i).getCategory());
                }
            }

            StringBuffer sbAll = new StringBuffer();
            sbAll.append("gameId=").append(gameId).append("&");
            sbAll.append("userid=").append(userId).append("&");
            sbAll.append("show_game_id=").append(sbAid.toString()).append("&");
            sbAll.append("show_ad_id=").append(sbAdid.toString()).append("&");
            sbAll.append("param1=").append(sbCategory.toString());
            // Show events go to a different collector host than the generic events, and the joined
            // values are not URL-encoded.
            String url = "https://promo-collector.example/MiniGameLog/log/showEvent2.action?" + sbAll.toString();
            Logger.log("report", "url--" + url);
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.log("report", "批量上报展示事件成功.共" + size + "条数据");
                    Logger.log("report", "批量上报展示事件成功. res---" + response);
                }

                @Override
                public void onError(String errorMsg) {
                    Logger.log("report", "error--" + errorMsg);
                }
            };
            HttpClient.get(url, callback);
        } catch (Exception e) {
            Logger.log("report", "批量上报展示事件失败.e= " + e);
        }
    }

    /**
     * 上报视频播放完时长.
     * @param isClick 是否点击
     */
    public void reportVideoPlayFinished(boolean isClick) {
        // Reports a video watched to the end: pastTime is always sent as 1, and clickTime is 1 or
        // 0 depending on isClick.
        try {
            String userId = AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getOpenId();
            String gameId = GameConfig.getGameId();
            if (gameId == null || gameId.isEmpty()|| userId == null || userId.isEmpty()) {
                Logger.log("report", "上报视频播放完事件日志失败.gameid|openid is null ");
                return;
            }
            StringBuffer sb = new StringBuffer();
            sb.append("gameId=").append(gameId).append("&");
            sb.append("openId=").append(userId).append("&");
            sb.append("pastTime=1").append("&");
            sb.append("clickTime=").append(isClick ? 1 : 0);
            String params = sb.toString();

            String url = "https://playback-stats.example/VideoTimeReport/data/report.action?" + params;
            Logger.log("report", "url--" + url);
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.log("report", "上报视频播放完事件日志成功." + params);
                    Logger.log("report", "上报视频播放完事件日志成功. res---" + response);
                    // The account manager's video count is reported only after this request
                    // succeeds; an error leaves it untouched.
                    AccountManager.AccountManagerHolder.INSTANCE.manager.reportVideoCount();
                }

                @Override
                public void onError(String errorMsg) {
                    Logger.log("report", "error--" + errorMsg);
                }
            };
            HttpClient.get(url, callback);
        } catch (Exception e) {
            Logger.log("report", "上报视频播放完事件失败.e= " + e);
        }
    }


    /**
     * Sends an ad content census record as a GET with every field appended unencoded and
     * companyname always empty. It returns early without a game id, openId or package name, and an
     * exception here produces no log line at all.
     */
    public final void reportAdContentCensus(String mainId, String subId, String platform, boolean isClickAd, String packageName, String appName, String desc) {
        try {
            String userId = AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getOpenId();
            String gameId = GameConfig.getGameId();
            if (gameId == null || gameId.isEmpty()|| userId == null || userId.isEmpty()) {
                Logger.log("report", "reportAdContentCensusEvent失败.gameid|userId is null ");
                return;
            }
            if (packageName == null || packageName.isEmpty()) {
                Logger.log("report", "mpsdk--reportAdContentCensusEvent---pkgName is null. ");
                return;
            }
            StringBuffer sb = new StringBuffer("https://promo-collector.example");
            sb.append("/MiniGameLog/log/adContentCensus.action?");
            sb.append("gameid=").append(gameId).append("&");
            sb.append("userid=").append(userId).append("&");
            sb.append("platform=").append(platform).append("&");
            sb.append("appname=").append(appName).append("&");
            sb.append("mainid=").append(mainId).append("&");
            sb.append("subid=").append(subId).append("&");
            sb.append("packagename=").append(packageName).append("&");
            sb.append("desc=").append(desc).append("&");
            sb.append("companyname=").append("").append("&");
            sb.append("isclickad=").append(isClickAd ? 1 : 0);
            Logger.log("report", "mpsdk--reportAdContentCensusEvent---" + "gameid: " + gameId + ", userid = " + userId + ", platform = " + platform + ", appname = " + appName + ", mainid = " + mainId + " , subid=" + subId + ",packagename=" + packageName + ",desc=" + desc + ",isclickad=" + isClickAd);
            HttpClient.get(sb.toString(), new CensusCallback(this));
        } catch (Exception e) {
            // 上报失败时忽略
        }
    }

    /**
     * Enum holder: the JVM initializes the enum class, and with it INSTANCE and its ReportManager,
     * once on first access, so the shared instance is created lazily without explicit locking.
     */
    public enum ReportHolder {
        INSTANCE;

        public ReportManager reporter = new ReportManager();
    }

    /**
     * openid 打点. Like reportEvent, but for the given openId instead of the logged-in account,
     * with callBackData added. Nothing is sent without an openId and a game id.
     */
    public void reportEventWithOpenId(String openId, String adId, int eventId, String callBackData, String key) {
        String gameId = GameConfig.getGameId();
        // gameId is read first, but openId is tested first, so when both are missing only the
        // openId message is logged.
        if (openId == null || openId.length() == 0) {
            Logger.log("report", "reportEventWithOpenId-->openId is null");
            return;
        }
        if (gameId == null || gameId.length() == 0) {
            Logger.log("report", "reportEventWithOpenId-->gameId is null,请在初始化成功后调用该接口");
            return;
        }
        try {
            StringBuffer sb = new StringBuffer("https://collector.example");
            sb.append("/MiniGameLog/log/event.action?");
            sb.append("gameid=").append(gameId).append("&");
            sb.append("userid=").append(openId).append("&");
            sb.append("eventid=").append(eventId).append("&");
            // adId is sent as param1 and key as param2, each URL-encoded, with callBackData as an
            // extra encoded value; when all three are empty the query ends
            // param1=&param2=&callBackData=.
            sb.append("param1=").append(adId == null || adId.length() == 0 ? "" : URLEncoder.encode(adId, "utf-8")).append("&");
            sb.append("param2=").append(key == null || key.length() == 0 ? "" : URLEncoder.encode(key, "utf-8")).append("&");
            sb.append("callBackData=").append(callBackData == null || callBackData.length() == 0 ? "" : URLEncoder.encode(callBackData, "utf-8"));
            // Like sendEvent's callback, this logs the unencoded arguments alongside the response
            // or error.
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.log("report", "reportEventWithOpenId-->上报成功; gameid=" + gameId + ",userid:" + openId + ",eventid:" + eventId + ",param1:" + adId + ",param2:" + key + ",callBackData:" + callBackData + " , response=" + response);
                }

                @Override
                public void onError(String errorMsg) {
                    Logger.log("report", "reportEventWithOpenId-->上报失败; gameid=" + gameId + ",userid:" + openId + ",eventid:" + eventId + ",param1:" + adId + ",param2:" + key + ",callBackData:" + callBackData + ", errorMsg=" + errorMsg);
                }
            };
            HttpClient.get(sb.toString(), callback);
        } catch (Exception e) {
            Logger.log("report", "上报openid打点事件失败.eventId" + eventId + " , e= " + e);
        }
    }
}
