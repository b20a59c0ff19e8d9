/*
 * Robolectric checks on shared plumbing: the app's Gson reading 0/1 numbers as booleans, record
 * comparators on ids beyond int range, API envelope parsing into status, message and data, the ad
 * model list built from an OpenType value, and a handler message on FeedBackActivity turning into
 * a TipDialog.
 */
package com.telnelix.watoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ad.model.SplashAdModel;
import app.core.ApiResult;
import app.core.model.AppVersion;
import app.core.model.IdAscComparator;
import app.core.model.IdDescComparator;
import app.core.model.RecordItem;
import app.core.model.StatusThenIdComparator;
import app.dialog.TipDialog;
import app.network.ApiResponse;
import app.network.ResultCode;

import com.telnelix.watoo.activity.FeedBackActivity;
import com.telnelix.watoo.widget.MyAF.MyOpenLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PlumbingTest extends AppTestBase {

    /**
     * Builds a RecordItem with just the id and status, the two values the comparator checks vary.
     */
    private static RecordItem item(long id, int status) {
        RecordItem item = new RecordItem();
        item.setItemId(id);
        item.setStatus(status);
        return item;
    }

    @Test
    public void appGsonReadsNumericBooleans() {
        AppVersion config = ApiResult.getGson().fromJson("{\"VersionMust\":1,\"OpenWx\":0,\"OpenType\":1}", AppVersion.class);
        assertTrue(config.getVersionMust());
        assertFalse(config.getOpenWx());
        assertEquals(1, config.getOpenType());
        // A real JSON boolean still reads, as well as a number.
        assertTrue(ApiResult.getGson().fromJson("{\"OpenWx\":true}", AppVersion.class).getOpenWx());
        // A null reads as false, and the fields after it still read.
        config = ApiResult.getGson().fromJson("{\"VersionMust\":null,\"OpenType\":2}", AppVersion.class);
        assertFalse(config.getVersionMust());
        assertEquals(2, config.getOpenType());
    }

    @Test
    public void comparatorsOrderIdsFarApart() {
        RecordItem early = item(0, 1);
        // 3,000,000,000 is above Integer.MAX_VALUE, so the id difference does not fit in an int;
        // the checks pass only if each comparator keeps the sign of the long comparison.
        RecordItem late = item(3_000_000_000L, 1);
        assertTrue(new IdAscComparator().compare(early, late) < 0);
        assertTrue(new IdDescComparator().compare(early, late) > 0);
        assertTrue(new StatusThenIdComparator().compare(early, late) < 0);
        // late has status 1 and the other item status 0, so late sorts first despite its larger
        // id: higher status comes first, and equal status falls back to ascending id.
        assertTrue(new StatusThenIdComparator().compare(late, item(1, 0)) < 0);
    }

    @Test
    public void apiEnvelopeParsing() {
        // With ReturnCode 0 the inner ResultCode decides; 1000 maps to RESULT_MESSAGE, and the
        // ResultData array comes back as its raw JSON text.
        ApiResponse message = ApiResponse.parse("{\"ReturnCode\":0,\"ReturnData\":{\"ResultCode\":1000,\"ResultMsg\":\"m\",\"ResultData\":[1]}}");
        assertEquals(ResultCode.RESULT_MESSAGE, message.getStatus());
        assertEquals("m", message.getMessage());
        assertEquals("[1]", message.getData());
        // A nonzero ReturnCode gives a fixed network-error message.
        assertEquals("网络异常", ApiResponse.parse("{\"ReturnCode\":1}").getMessage());
        // A body that is not JSON gives RESULT_FAILED rather than an exception.
        assertEquals(ResultCode.RESULT_FAILED, ApiResponse.parse("<html>").getStatus());
    }

    @Test
    public void adModelsFollowTheOpenTypeDigits() {
        MyOpenLayout layout = new MyOpenLayout(RuntimeEnvironment.getApplication());
        // A negative OpenType builds no models and returns false.
        assertFalse(layout.fillModels(-1));
        assertTrue(layout.fillModels(1051));
        assertEquals(3, layout.models.size());
        assertTrue(layout.models.get(0) instanceof SplashAdModel);
        // Slots with no model stay in the list as null entries instead of being dropped.
        assertNull(layout.models.get(1));
        assertNull(layout.models.get(2));
    }

    @Test
    public void screenMessageReachesHandleMessageThroughSessionHelper() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        activity.handler.sendMessage(activity.handler.obtainMessage(1, new ApiResponse(ResultCode.RESULT_MESSAGE, "服务器忙", "")));
        // sendMessage only queues the message; idling the main looper delivers it before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("服务器忙", ((TipDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString());
    }
}
