/*
 * Drives a feedback screen, then the feedback and upload APIs, against StubServer in one
 * Robolectric test. FeedbackScreen subclasses BaseFeedbackActivity to give it a layout, register
 * two local broadcast actions and keep the last intent it handles, so receiver wiring can be
 * checked before and after the screen finishes. StubServer.start() runs first, before the screen
 * is built and before any CLData service sends a request. The API checks then run in a fixed
 * order, because the submitted id, the unread count and the listed reply each depend on the steps
 * before them.
 */
package com.dratetia.module.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.branonex.analytics.AnalyticsAgent;

import com.dratetia.module.feedback.api.FeedbackApi;
import com.dratetia.module.feedback.api.PhotoUploadApi;
import com.dratetia.module.feedback.model.ApiResponse;
import com.dratetia.module.feedback.model.FeedbackListResponse;
import com.dratetia.module.feedback.model.FeedbackTypeModel;
import com.dratetia.module.feedback.model.PhotoUploadResult;
import com.dratetia.module.feedback.model.SubmitResult;
import com.dratetia.support.cldata.CLData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * A minimal concrete screen, so that only the base class's title, toolbar and broadcast
     * handling are under test.
     */
    public static class FeedbackScreen extends BaseFeedbackActivity {
        Intent handled;

        @Override
        protected int getLayoutId() {
            return R.layout.clfb_title_bar;
        }

        /**
         * Both actions that the test later broadcasts are added here; the handled check and the
         * finishing check each rely on this filter and on the true result.
         */
        @Override
        protected boolean shouldRegisterReceiver(IntentFilter filter) {
            filter.addAction("receiver_finish_activity");
            filter.addAction("feedback_replied");
            return true;
        }

        @Override
        protected void handleBroadcast(Intent intent) {
            // Only the latest intent is kept, so each assertion reads the broadcast that was sent
            // just before it.
            handled = intent;
        }
    }

    @Test
    public void screenStartsAndTheApisRoundTripThroughTheServer() throws Exception {
        StubServer.start();
        FeedbackScreen screen = Robolectric.buildActivity(FeedbackScreen.class).setup().get();
        // isActive is checked true here and false after the finish broadcast at the end, which
        // brackets the screen's life in this test.
        assertTrue(screen.isActive());
        screen.setTitle("我的反馈");
        assertEquals("我的反馈", screen.toolbar.getTitle());
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(screen);
        // sendBroadcastSync delivers on the calling thread before it returns, so handled is
        // already set when the next line reads it.
        broadcasts.sendBroadcastSync(new Intent("feedback_replied"));
        assertEquals("feedback_replied", screen.handled.getAction());

        // Categories (signed), kept a day: the second call does not reach the server.
        FeedbackApi api = CLData.create(FeedbackApi.class);
        ApiResponse<FeedbackTypeModel> categories = api.getCategories().execute().body();
        assertEquals(1, categories.getCode());
        // Index 1 picks the second category, whose id and whose first child's id are passed to
        // submitFeedback below; the server must therefore serve at least two categories, and this
        // one must have a child.
        FeedbackTypeModel.Category problem = categories.getData().getCategories().get(1);
        // The request count is taken between the two calls, so an unchanged count after the second
        // call shows that it was answered without a new request.
        int asked = StubServer.requests().size();
        assertEquals(1, api.getCategories().execute().body().getCode());
        assertEquals(asked, StubServer.requests().size());

        // A picture is uploaded (over https), then a feedback with it is submitted; its reply is unread until listed.
        Call<PhotoUploadResult> uploading = CLData.create(PhotoUploadApi.class)
                .uploadPhoto(1, RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}));
        // request() builds the OkHttp request without sending it, so the scheme can be checked
        // before execute runs.
        assertTrue(uploading.request().isHttps());
        PhotoUploadResult upload = uploading.execute().body();
        assertEquals(0, upload.getCode());
        // The picture URL is built from the upload's temp field; the null arguments are ones this
        // test leaves unset.
        SubmitResult submitted = api.submitFeedback(null, problem.getId(), problem.getChildren().get(0).getId(), null,
                "打开就闪退 & 卡住", "13800000000", "https://picture.example/" + upload.getData().getTemp(), null).execute().body();
        assertEquals(1, submitted.getCode());
        // One unread reply is seen right after submitting, and fetching the list drops the count
        // to zero, so the order of these three calls matters.
        assertEquals(1, api.checkReadStatus().execute().body().getData().getUnread());
        FeedbackListResponse list = api.getFeedbackList("1", "10").execute().body();
        FeedbackListResponse.Feedback first = list.getData().getList().get(0);
        assertEquals(submitted.getData().getId(), first.getId());
        assertEquals("打开就闪退 & 卡住", first.getContent());
        assertTrue(first.getReply() != null);
        assertEquals(0, api.checkReadStatus().execute().body().getData().getUnread());

        // logEvent is given no value, and the analytics record is expected as the event name, a
        // colon and null.
        FeedbackLogger.logEvent(screen, "feedback_submit");
        assertTrue(AnalyticsAgent.events().contains("feedback_submit:null"));
        // The finish action ends the screen: isFinishing turns true and isActive false.
        broadcasts.sendBroadcastSync(new Intent("receiver_finish_activity"));
        assertTrue(screen.isFinishing());
        assertFalse(screen.isActive());
    }
}
