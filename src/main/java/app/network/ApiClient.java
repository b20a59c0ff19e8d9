/*
 * Sends the app's API calls to one server host, picked at random from a list that is fetched on
 * first use. getBaseUrl picks the host and keeps it in shared AppState fields. removeCurrentHost
 * drops that host so the next call picks another. Each request method encodes its own fields into
 * one value with ApiResult.encodeParams and wraps it with fixed routing keys and client details.
 * It passes the map through ApiResult.buildRequestParams, posts it with WebClient.post and returns
 * the resulting ApiResponse.
 */
package app.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

import app.core.ApiResult;
import app.core.AppState;

public final class ApiClient {

    /**
     * Returns the kept host plus the fixed API path, and picks a host only when AppState.apiHost
     * is null. The host list is fetched only when it is null or empty. If it already has entries,
     * a random one is picked with no network call.
     */
    public static String getBaseUrl() {
        if (AppState.apiHost == null) {
            if (AppState.apiHosts == null || AppState.apiHosts.size() == 0) {
                // The list is replaced before the fetch, so the entries added below build a fresh
                // list. A failed fetch leaves the list empty, so the next time a host is picked
                // the list is fetched again.
                AppState.apiHosts = new ArrayList<>();
                ApiResponse response = WebClient.get(AppState.hostListUrl, null);
                // A RESULT_MESSAGE status uses the fixed fallback host. Any other status goes on
                // to parse the data as a JSON array of host strings, and data that is not such an
                // array lands in the catch below.
                if (response.getStatus() == ResultCode.RESULT_MESSAGE) {
                    AppState.apiHost = "http://api-fallback.example";
                } else {
                    try {
                        JSONArray jArr = new JSONArray(response.getData());
                        for (int i = 0; i < jArr.length(); i++) {
                            AppState.apiHosts.add(jArr.getString(i));
                        }
                        // An empty array is turned into a JSONException so that it takes the same
                        // fallback path as unparseable data.
                        if (AppState.apiHosts.size() == 0) {
                            throw new JSONException("empty host list");
                        }
                        // nextInt(n) gives 0 to n-1, so with three hosts the index is 0, 1 or 2,
                        // each with equal chance.
                        final int index = new Random().nextInt(AppState.apiHosts.size());
                        AppState.apiHost = AppState.apiHosts.get(index);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppState.apiHost = "http://api-fallback.example";
                    }
                }

            } else {
                final int index = new Random().nextInt(AppState.apiHosts.size());
                AppState.apiHost = AppState.apiHosts.get(index);
            }

        }
        // The path is appended on every call, so apiHost holds only the host prefix without it.
        return AppState.apiHost + "/ArticleSystem/Api.php";
    }

    /**
     * Drops the current host from the list and clears apiHost, so the next getBaseUrl picks again
     * from the hosts that remain. Once the list is empty, that call fetches it again. The search
     * runs from the end and removes only one matching entry. When the list is null or empty, as
     * after a fallback, nothing changes and the fallback host stays in use.
     */
    public static void removeCurrentHost() {
        if (AppState.apiHost != null && AppState.apiHosts != null && AppState.apiHosts.size() > 0) {
            for (int i = AppState.apiHosts.size() - 1; i >= 0; i--) {
                if (AppState.apiHost.equals(AppState.apiHosts.get(i))) {
                    AppState.apiHosts.remove(i);
                    break;
                }
            }
            AppState.apiHost = null;
        }
    }

    /**
     * 根据DeviceID获取TOKEN
     */
    public static ApiResponse getTokenByDeviceId(String ID) {
        // This method and each one below follow the same pattern. The method's own fields go into
        // the map and are encoded into D. The same map is then cleared, so those fields travel
        // only inside D. It is refilled with the fixed C and M values, the per-call A and F
        // values, and AV, AID and CH from AppState.
        HashMap<String, Object> sParams = new HashMap<>();
        sParams.put("DeviceID", ID);
        String D = ApiResult.encodeParams(sParams);

        sParams.clear();
        sParams.put("D", D);
        sParams.put("C", "WxSmall");
        sParams.put("M", "Watoo");
        sParams.put("A", "User");
        sParams.put("F", "GetTokenByDeviceID");

        sParams.put("AV", AppState.versionName);
        sParams.put("AID", AppState.appName);
        // U gets a new random UUID on each call, so every request carries a different U.
        sParams.put("U", UUID.randomUUID());
        sParams.put("CH", AppState.channel);
        HashMap<String, Object> pParams = ApiResult.buildRequestParams(sParams);
        // The host is resolved per request, so a host removed with removeCurrentHost is replaced
        // on the next call.
        return WebClient.post(getBaseUrl(), pParams);
    }

    /**
     * 标记反馈已读
     */
    public static ApiResponse markRead(String Token) {
        // Sends only the token inside D, routed under A=FeedBack like logFeedback and
        // createFeedback.
        HashMap<String, Object> sParams = new HashMap<>();
        sParams.put("Token", Token);
        String D = ApiResult.encodeParams(sParams);

        sParams.clear();
        sParams.put("D", D);
        sParams.put("C", "WxSmall");
        sParams.put("M", "Watoo");
        sParams.put("A", "FeedBack");
        sParams.put("F", "MarkRead");

        sParams.put("AV", AppState.versionName);
        sParams.put("AID", AppState.appName);
        sParams.put("U", UUID.randomUUID());
        sParams.put("CH", AppState.channel);
        HashMap<String, Object> pParams = ApiResult.buildRequestParams(sParams);
        return WebClient.post(getBaseUrl(), pParams);

    }

    /**
     * 更新用户信息
     */
    public static ApiResponse updateUser(String Token) {
        // Carries only the token inside D. updateUser, markRead, selectMemberList and logFeedback
        // share this one-field payload and differ only in A and F.
        HashMap<String, Object> sParams = new HashMap<>();
        sParams.put("Token", Token);
        String D = ApiResult.encodeParams(sParams);

        sParams.clear();
        sParams.put("D", D);
        sParams.put("C", "WxSmall");
        sParams.put("M", "Watoo");
        sParams.put("A", "User");
        sParams.put("F", "UpdateUser");

        sParams.put("AV", AppState.versionName);
        sParams.put("AID", AppState.appName);
        sParams.put("U", UUID.randomUUID());
        sParams.put("CH", AppState.channel);
        HashMap<String, Object> pParams = ApiResult.buildRequestParams(sParams);
        return WebClient.post(getBaseUrl(), pParams);
    }

    /**
     * 根据微信UnionID获取TOKEN
     */
    public static ApiResponse getTokenByUnionId(String UnionID, String ID) {
        // Encodes UnionID and DeviceID together, unlike getTokenByDeviceId, which sends the device
        // ID alone.
        HashMap<String, Object> sParams = new HashMap<>();
        sParams.put("UnionID", UnionID);
        sParams.put("DeviceID", ID);
        String D = ApiResult.encodeParams(sParams);

        sParams.clear();
        sParams.put("D", D);
        sParams.put("C", "WxSmall");
        sParams.put("M", "Watoo");
        sParams.put("A", "User");
        sParams.put("F", "GetTokenByUnionID");

        sParams.put("AV", AppState.versionName);
        sParams.put("AID", AppState.appName);
        sParams.put("U", UUID.randomUUID());
        sParams.put("CH", AppState.channel);
        HashMap<String, Object> pParams = ApiResult.buildRequestParams(sParams);
        return WebClient.post(getBaseUrl(), pParams);
    }

    /**
     * 获取会员项目列表
     */
    public static ApiResponse selectMemberList(String Token) {
        // Token-only payload, routed under A=Member.
        HashMap<String, Object> sParams = new HashMap<>();
        sParams.put("Token", Token);
        String D = ApiResult.encodeParams(sParams);

        sParams.clear();
        sParams.put("D", D);
        sParams.put("C", "WxSmall");
        sParams.put("M", "Watoo");
        sParams.put("A", "Member");
        sParams.put("F", "SelectMemberList");

        sParams.put("AV", AppState.versionName);
        sParams.put("AID", AppState.appName);
        sParams.put("U", UUID.randomUUID());
        sParams.put("CH", AppState.channel);
        HashMap<String, Object> pParams = ApiResult.buildRequestParams(sParams);
        return WebClient.post(getBaseUrl(), pParams);
    }

    /**
     * 参数信息
     */
    public static ApiResponse getAppConfig(int Version, String Channel) {
        // Version is boxed as an Integer in the map, so encodeParams gets a number for it. Channel
        // is the caller's value and can differ from AppState.channel, which is sent as CH.
        HashMap<String, Object> sParams = new HashMap<>();
        sParams.put("Version", Version);
        sParams.put("Channel", Channel);
        String D = ApiResult.encodeParams(sParams);

        sParams.clear();
        sParams.put("D", D);
        sParams.put("C", "WxSmall");
        sParams.put("M", "Watoo");
        sParams.put("A", "Config");
        sParams.put("F", "AppConfig");

        sParams.put("AV", AppState.versionName);
        sParams.put("AID", AppState.appName);
        sParams.put("U", UUID.randomUUID());
        sParams.put("CH", AppState.channel);
        HashMap<String, Object> pParams = ApiResult.buildRequestParams(sParams);
        return WebClient.post(getBaseUrl(), pParams);
    }

    /**
     * 查询订单状态
     */
    public static ApiResponse queryBuyMemberOrder(String token, String mchBillNo) {
        // Sends the token and the caller's MchBillNo inside D, routed under A=Pay like
        // buyMemberForLevel.
        HashMap<String, Object> sParams = new HashMap<>();
        sParams.put("Token", token);
        sParams.put("MchBillNo", mchBillNo);
        String D = ApiResult.encodeParams(sParams);

        sParams.clear();
        sParams.put("D", D);
        sParams.put("C", "WxSmall");
        sParams.put("M", "Watoo");
        sParams.put("A", "Pay");
        sParams.put("F", "QueryBuyMemberOrder");

        sParams.put("AV", AppState.versionName);
        sParams.put("AID", AppState.appName);
        sParams.put("U", UUID.randomUUID());
        sParams.put("CH", AppState.channel);
        HashMap<String, Object> pParams = ApiResult.buildRequestParams(sParams);
        return WebClient.post(getBaseUrl(), pParams);
    }

    /**
     * 购买会员
     */
    public static ApiResponse buyMemberForLevel(String token, int memberLevel, int thirdPartyType) {
        // MemberLevel and ThirdPartyType go into D as Integers exactly as passed, with no range
        // check here.
        HashMap<String, Object> sParams = new HashMap<>();
        sParams.put("Token", token);
        sParams.put("MemberLevel", memberLevel);
        sParams.put("ThirdPartyType", thirdPartyType);
        String D = ApiResult.encodeParams(sParams);

        sParams.clear();
        sParams.put("D", D);
        sParams.put("C", "WxSmall");
        sParams.put("M", "Watoo");
        sParams.put("A", "Pay");
        sParams.put("F", "BuyMemberForLevel");

        sParams.put("AV", AppState.versionName);
        sParams.put("AID", AppState.appName);
        sParams.put("U", UUID.randomUUID());
        sParams.put("CH", AppState.channel);
        HashMap<String, Object> pParams = ApiResult.buildRequestParams(sParams);
        return WebClient.post(getBaseUrl(), pParams);
    }

    /**
     * 注册用户
     */
    public static ApiResponse registerUser(int ID, String Name, String Pwd) {
        // ID, Name and Pwd go into D as passed. Register and login build identical payloads and
        // differ only in F.
        HashMap<String, Object> sParams = new HashMap<>();

        sParams.put("ID", ID);
        sParams.put("Name", Name);
        sParams.put("Pwd", Pwd);
        String D = ApiResult.encodeParams(sParams);

        sParams.clear();
        sParams.put("D", D);
        sParams.put("C", "WxSmall");
        sParams.put("M", "Watoo");
        sParams.put("A", "OtherUser");
        sParams.put("F", "Register");

        sParams.put("AV", AppState.versionName);
        sParams.put("AID", AppState.appName);
        sParams.put("U", UUID.randomUUID());
        sParams.put("CH", AppState.channel);

        HashMap<String, Object> pParams = ApiResult.buildRequestParams(sParams);
        return WebClient.post(getBaseUrl(), pParams);
    }

    /**
     * 提交反馈日志
     */
    public static ApiResponse logFeedback(String Token) {
        // Same token-only payload as markRead, under F=Log.
        HashMap<String, Object> sParams = new HashMap<>();
        sParams.put("Token", Token);
        String D = ApiResult.encodeParams(sParams);

        sParams.clear();
        sParams.put("D", D);
        sParams.put("C", "WxSmall");
        sParams.put("M", "Watoo");
        sParams.put("A", "FeedBack");
        sParams.put("F", "Log");

        sParams.put("AV", AppState.versionName);
        sParams.put("AID", AppState.appName);
        sParams.put("U", UUID.randomUUID());
        sParams.put("CH", AppState.channel);
        HashMap<String, Object> pParams = ApiResult.buildRequestParams(sParams);
        return WebClient.post(getBaseUrl(), pParams);
    }

    /**
     * 提交反馈内容
     */
    public static ApiResponse createFeedback(String Token, String Content, String VersionName, int VersionCode, String Channel) {
        // VersionName, VersionCode and Channel come from the caller and travel inside D. They are
        // separate from the AV and CH values that the outer map takes from AppState.
        HashMap<String, Object> sParams = new HashMap<>();
        sParams.put("Token", Token);
        sParams.put("Content", Content);
        sParams.put("VersionName", VersionName);
        sParams.put("VersionCode", VersionCode);
        sParams.put("Channel", Channel);
        String D = ApiResult.encodeParams(sParams);

        sParams.clear();
        sParams.put("D", D);
        sParams.put("C", "WxSmall");
        sParams.put("M", "Watoo");
        sParams.put("A", "FeedBack");
        sParams.put("F", "Create");

        sParams.put("AV", AppState.versionName);
        sParams.put("AID", AppState.appName);
        sParams.put("U", UUID.randomUUID());
        sParams.put("CH", AppState.channel);
        HashMap<String, Object> pParams = ApiResult.buildRequestParams(sParams);
        return WebClient.post(getBaseUrl(), pParams);
    }

    /**
     * 日志上传
     */
    public static ApiResponse uploadLog(String Token, String LogID, String Data) {
        // LogID and Data are encoded with the token inside D, routed under A=User rather than
        // FeedBack.
        HashMap<String, Object> sParams = new HashMap<>();
        sParams.put("Token", Token);
        sParams.put("LogID", LogID);
        sParams.put("Data", Data);
        String D = ApiResult.encodeParams(sParams);

        sParams.clear();
        sParams.put("D", D);

        sParams.put("C", "WxSmall");
        sParams.put("M", "Watoo");
        sParams.put("A", "User");
        sParams.put("F", "UploadLog");
        sParams.put("AV", AppState.versionName);
        sParams.put("AID", AppState.appName);
        sParams.put("U", UUID.randomUUID());
        sParams.put("CH", AppState.channel);
        HashMap<String, Object> pParams = ApiResult.buildRequestParams(sParams);
        return WebClient.post(getBaseUrl(), pParams);

    }

    /**
     * 登录
     */
    public static ApiResponse login(int ID, String Name, String Pwd) {
        // Same payload as registerUser, routed with F=Login.
        HashMap<String, Object> sParams = new HashMap<>();

        sParams.put("ID", ID);
        sParams.put("Name", Name);
        sParams.put("Pwd", Pwd);
        String D = ApiResult.encodeParams(sParams);

        sParams.clear();
        sParams.put("D", D);
        sParams.put("C", "WxSmall");
        sParams.put("M", "Watoo");
        sParams.put("A", "OtherUser");
        sParams.put("F", "Login");

        sParams.put("AV", AppState.versionName);
        sParams.put("AID", AppState.appName);
        sParams.put("U", UUID.randomUUID());
        sParams.put("CH", AppState.channel);

        HashMap<String, Object> pParams = ApiResult.buildRequestParams(sParams);
        return WebClient.post(getBaseUrl(), pParams);
    }
}
