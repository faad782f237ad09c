package org.syroto.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.syroto.daily.fragment.CastListFragment;
import org.syroto.daily.model.CastItem;
import org.syroto.daily.server.DailyApiServer;
import org.syroto.daily.share.ShareHelper;
import org.syroto.daily.share.ShareTarget;
import org.syroto.daily.share.WeixinShareHandler;

@RunWith(RobolectricTestRunner.class)
public class MediaShareTest {
    /**
     * MM is the package name, UI the class prefix of its activities, and SCENE the intent extra
     * that carries the chosen scene.
     */
    private static final String MM = "com.tencent.mm", UI = "com.tencent.mm.ui.tools.", SCENE = "_wxapi_sendmessagetowx_req_scene";
    private DailyApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Screen.server();
        // ShareHelper keeps its first context, handlers and targets: each test starts a new one
        ReflectionHelpers.setStaticField(ShareHelper.class, "instance", null);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared again so a later test class does not inherit this one's helper.
        ReflectionHelpers.setStaticField(ShareHelper.class, "instance", null);
    }

    /** Installs an app's activity that takes ACTION_SEND image/*. */
    private static void install(String pkg, String activity, String label) throws Exception {
        ComponentName name = new ComponentName(pkg, activity);
        // addActivityIfNotPresent returns the activity's info; the label set on it is what the
        // target list is expected to show.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(name).nonLocalizedLabel = label;
        // The filter lets the activity answer ACTION_SEND queries for images in the default
        // category.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    /** The message handed to the share app: WeChat and Weibo send it once the thumbnail has loaded. */
    private static Intent sent() throws Exception {
        // getNextStartedActivity removes what it returns, so each call yields the next intent
        // sent.
        return Screen.await(shadowOf(RuntimeEnvironment.getApplication())::getNextStartedActivity);
    }

    @Test
    public void rowSharesItemToEachInstalledAppHighestWeightFirst() throws Exception {
        // Installed in an order unlike the expected one, so the dialog's order can only come from
        // the weights.
        install(MM, UI + "AddFavoriteUI", "Favorites");
        install("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity", "Qzone");
        install(MM, UI + "ShareImgUI", "Chat");
        install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", "QQ");
        install("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity", "Weibo");
        install(MM, UI + "ShareToTimeLineUI", "Moments");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View more = MediaRows.firstRow(Screen.list(Screen.await(() -> Screen.fragment(activity, CastListFragment.class)))).findViewById(R.id.moreButton);
        // The link follows a space and ends with the first cast's media path on the server; title
        // is that cast's title.
        String link = " " + server.baseUrl() + "media/c1-12.mp4", title = "Live grandma";
        // label, package, text, WeChat scene
        Object[][] expected = { { "Moments", MM, title + "@Daily" + link, 1 }, { "Chat", MM, "Daily" + link, 0 },
                { "Weibo", "com.sina.weibo", title + link, null }, { "QQ", "com.tencent.mobileqq", title + link, null },
                { "Qzone", "com.qzone", title + link, null }, { "Favorites", MM, "Daily" + link, 2 } };
        // Each pass reopens the dialog, since a tap on a target dismisses it.
        for (int i = 0; i < expected.length; i++) {
            more.performClick();
            Screen.settle(100);
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
            RecyclerView targets = dialog.getDialog().findViewById(R.id.share_target_list);
            // All six installed targets are listed every time.
            assertEquals(expected.length, targets.getAdapter().getItemCount());
            // Scrolled first so the row at position i is bound.
            targets.scrollToPosition(i);
            Screen.settle(100);
            View target = targets.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected[i][0], ((TextView) target.findViewById(R.id.label)).getText().toString());
            target.findViewById(R.id.icon).performClick();
            Intent intent = sent();
            assertEquals(expected[i][1], intent.getPackage());
            assertEquals(expected[i][2], intent.getStringExtra(Intent.EXTRA_TEXT));
            // Only the MM targets carry a scene, 1, 0 and 2 here; the others have no such extra
            // and get returns null.
            assertEquals(expected[i][3], intent.getExtras().get(SCENE));
            assertNull(dialog.getDialog());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void weixinScenesAndTitles() throws Exception {
        // A bare Activity is enough to call the handler on.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        WeixinShareHandler handler = new WeixinShareHandler();
        CastItem item = new CastItem();
        item.title = "Cats";
        item.shareUrl = "http://share/c";
        // Served by the test's server so the handler can load the thumbnail before it sends.
        item.thumbnailUrl = server.baseUrl() + "media/c1-01.jpg";
        // no WeChat installed: too old for the timeline, so the timeline share goes to a chat
        handler.share(activity, item, MM, UI + "ShareToTimeLineUI");
        Intent intent = sent();
        // The subject is the title with @Daily, the text adds the share URL after a space, and
        // scene 0 is the chat.
        assertEquals(Arrays.asList("Cats@Daily", "Cats@Daily http://share/c", 0),
                Arrays.asList(intent.getStringExtra(Intent.EXTRA_SUBJECT), intent.getStringExtra(Intent.EXTRA_TEXT), intent.getExtras().get(SCENE)));
        // any other WeChat activity shares to a chat
        handler.share(activity, item, MM, UI + "OtherUI");
        assertEquals(0, sent().getExtras().get(SCENE));
        // an empty title gives the app name, also on the timeline
        item.title = "";
        handler.share(activity, item, MM, UI + "ShareToTimeLineUI");
        assertEquals("Daily", sent().getStringExtra(Intent.EXTRA_SUBJECT));
        // without a share URL the title goes as text
        item.title = "Cats";
        item.shareUrl = null;
        handler.share(activity, item, MM, UI + "ShareImgUI");
        assertEquals("Daily Cats", sent().getStringExtra(Intent.EXTRA_TEXT));
        // another package is not WeChat's
        handler.share(activity, item, "com.tencent.mobileqq", UI + "ShareImgUI");
        // Waits long enough for a late send to show up before asserting that none came.
        Screen.settle(300);
        // Nothing was started for a package other than MM.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    @Test
    public void shareTargetsAreTheKnownActivitiesByWeightAndKeptOnceFound() throws Exception {
        // setUp cleared the instance, so this creates a new helper.
        ShareHelper helper = ShareHelper.getInstance(RuntimeEnvironment.getApplication());
        // Nothing is installed yet, so the first lookup is empty.
        assertTrue(helper.getShareTargets().isEmpty());
        // These two activities are not among the known share targets and never appear in the list.
        install("com.example.mail", "com.example.mail.Compose", "Mail");
        install(MM, UI + "SelectConversationUI", "Other");
        install("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity", "Qzone");
        install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", "QQ");
        // an empty list is looked up again
        assertEquals(Arrays.asList("QQ", "Qzone"), labels(helper.getShareTargets()));
        install("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity", "Weibo");
        // Once a non-empty list has been found it is kept, so the activity installed after it is
        // not added.
        assertEquals(Arrays.asList("QQ", "Qzone"), labels(helper.getShareTargets()));
    }

    private static List<String> labels(List<ShareTarget> targets) {
        List<String> labels = new ArrayList<>();
        for (ShareTarget target : targets) {
            labels.add(target.label);
        }
        return labels;
    }
}
