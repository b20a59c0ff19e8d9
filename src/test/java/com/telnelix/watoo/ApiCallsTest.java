/*
 * Calls ApiClient directly against the test API server that AppTestBase starts, and checks the
 * status, message and JSON data of each reply. Status 0 means success, and
 * ResultCode.RESULT_MESSAGE means a refusal that carries a message. user() turns a successful user
 * reply into a MembershipInfo.
 */
package com.telnelix.watoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.core.ApiResult;
import app.core.model.MembershipInfo;
import app.network.ApiClient;
import app.network.ApiResponse;
import app.network.ResultCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * ApiClient's calls that no screen reaches, against the API server replacement.
 */
public class ApiCallsTest extends AppTestBase {

    private static MembershipInfo user(ApiResponse response) {
        // The reply's message is used as the assertion text, so a failed call shows the server's
        // reason.
        assertEquals(response.getMessage(), 0, response.getStatus());
        return ApiResult.getGson().fromJson(response.getData(), MembershipInfo.class);
    }

    @Test
    public void accounts() {
        MembershipInfo amy = user(ApiClient.registerUser(0, "amy", "pw-1"));
        // A second registration under the same name is refused with 用户名已存在 ("user name already
        // exists"), and a login with a wrong password is refused too.
        ApiResponse taken = ApiClient.registerUser(0, "amy", "pw-2");
        assertEquals(ResultCode.RESULT_MESSAGE, taken.getStatus());
        assertEquals("用户名已存在", taken.getMessage());
        assertEquals(ResultCode.RESULT_MESSAGE, ApiClient.login(0, "amy", "wrong").getStatus());
        assertEquals(amy.getUserId(), user(ApiClient.login(0, "amy", "pw-1")).getUserId());

        // Signing in by union id creates an account separate from the registered one. The same
        // union id from another device returns that account again, and the new device id then
        // finds it as well.
        MembershipInfo wx = user(ApiClient.getTokenByUnionId("union-1", "device-1"));
        assertEquals("union-1", wx.getUnionId());
        assertNotEquals(amy.getUserId(), wx.getUserId());
        assertEquals(wx.getUserId(), user(ApiClient.getTokenByUnionId("union-1", "device-2")).getUserId());
        assertEquals(wx.getUserId(), user(ApiClient.getTokenByDeviceId("device-2")).getUserId());
        // updateUser with a valid token returns the same user with an unchanged token; an unknown
        // token is refused.
        assertEquals(wx.getToken(), user(ApiClient.updateUser(wx.getToken())).getToken());
        assertEquals(ResultCode.RESULT_MESSAGE, ApiClient.updateUser("no-such-token").getStatus());
    }

    @Test
    public void feedbackLogAndMarkRead() throws Exception {
        String token = user(ApiClient.getTokenByDeviceId("device-1")).getToken();
        assertEquals(0, ApiClient.createFeedback(token, "希望可以给待办加上提醒时间", "2.1.1", 11, "official").getStatus());
        // The feedback log is a JSON array of entries with Content and Read fields; Read changes
        // from 0 to 1 after markRead.
        JSONArray log = new JSONArray(ApiClient.logFeedback(token).getData());
        assertEquals(1, log.length());
        assertEquals("希望可以给待办加上提醒时间", log.getJSONObject(0).getString("Content"));
        assertEquals(0, log.getJSONObject(0).getInt("Read"));
        assertEquals(0, ApiClient.markRead(token).getStatus());
        assertEquals(1, new JSONArray(ApiClient.logFeedback(token).getData()).getJSONObject(0).getInt("Read"));
        assertEquals(ResultCode.RESULT_MESSAGE, ApiClient.createFeedback("no-such-token", "希望可以给待办加上提醒时间", "2.1.1", 11, "official").getStatus());
    }

    @Test
    public void memberLevelsAndUnpaidOrders() throws Exception {
        String token = user(ApiClient.getTokenByDeviceId("device-1")).getToken();
        JSONArray levels = new JSONArray(ApiClient.selectMemberList(token).getData());
        assertEquals(2, levels.length());
        // The order reply carries Price and MchBillNo. The bill number then finds the same order,
        // still unpaid, while level 9 and an unknown bill number are refused.
        JSONObject order = new JSONObject(ApiClient.buyMemberForLevel(token, 2, 1).getData());
        assertEquals(4800, order.getInt("Price"));
        JSONObject queried = new JSONObject(ApiClient.queryBuyMemberOrder(token, order.getString("MchBillNo")).getData());
        assertEquals(order.getString("MchBillNo"), queried.getString("MchBillNo"));
        assertEquals(0, queried.getInt("Paid"));
        assertEquals(ResultCode.RESULT_MESSAGE, ApiClient.buyMemberForLevel(token, 9, 1).getStatus());
        assertEquals(ResultCode.RESULT_MESSAGE, ApiClient.queryBuyMemberOrder(token, "no-such-order").getStatus());
    }

    @Test
    public void uploadLogIsStoredForTheUser() {
        String token = user(ApiClient.getTokenByDeviceId("device-1")).getToken();
        assertEquals(0, ApiClient.uploadLog(token, "log-1", "a=1&b=2").getStatus());
        // The uploaded text is checked on the server side, stored under its log name on the
        // server's first user.
        assertEquals("a=1&b=2", server.users.get(0).logs.get("log-1"));
        assertEquals(ResultCode.RESULT_MESSAGE, ApiClient.uploadLog("no-such-token", "log-1", "x").getStatus());
    }
}
