/*
 * Opens feedback from the main screen's toolbar action, then checks FeedbackActivity: it starts
 * with no messages, sending clears the input and lists the message, and a new FeedbackActivity
 * built from the same intent still lists it. The server is stopped before the feedback screen
 * starts, so the kept message cannot come from that server.
 */
package org.syroto.daily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.syroto.daily.server.DailyApiServer;

@RunWith(RobolectricTestRunner.class)
public class MediaFeedbackTest {

    /**
     * Settles briefly before reading, so the list shows what was just sent.
     */
    private static List<String> shown(ActivityController<FeedbackActivity> feedback) {
        Screen.settle(10);
        return Screen.texts(feedback.get().findViewById(R.id.feedback_messages));
    }

    @Test
    public void feedbackActionOpensTheConversationAndSendsAMessage() throws Exception {
        DailyApiServer server = Screen.server();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Toolbar bar = main.get().findViewById(R.id.action_bar);
        // The menu item appears only after the fragment adds its menu, so the lookup is polled
        // until it is non-null.
        Screen.await(() -> bar.getMenu().findItem(R.id.action_feedback)); // CastTabFragment's menu
        // Runs the item's action as a tap would, which is expected to start FeedbackActivity.
        bar.getMenu().performIdentifierAction(R.id.action_feedback, 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        server.stop();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<FeedbackActivity> feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
        assertEquals(Arrays.asList(), shown(feedback));
        EditText text = feedback.get().findViewById(R.id.feedback_text);
        text.setText("Please add more cats");
        feedback.get().findViewById(R.id.feedback_send).performClick();
        assertEquals("", text.getText().toString());
        assertEquals(Arrays.asList("Please add more cats"), shown(feedback));
        // Destroying this screen fully shows that the sent message is kept outside this activity
        // instance.
        feedback.pause().stop().destroy();
        // sent: the conversation keeps it
        feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
        assertEquals(Arrays.asList("Please add more cats"), shown(feedback));
        feedback.pause().stop().destroy();
    }
}
