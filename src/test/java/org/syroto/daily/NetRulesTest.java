package org.syroto.daily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.syroto.daily.Screen.*;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;

import com.squareup.okhttp.HttpUrl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.syroto.daily.api.ApiConfig;
import org.syroto.daily.fragment.ImageListFragment;
import org.syroto.daily.share.ShareHelper;

/** The rules the jobs rest on: signed requests, whole list replies, paging without repeats. */
public class NetRulesTest extends NetCase {

    /** A request signed by ShareHelper.signParams passes; tampered after signing, or with another appkey, it is refused. */
    @Test
    public void aWrongSignOrAppKeyIsRefused() throws Exception {
        String key = ApiConfig.getInstance().getAppKey();
        assertEquals(200, status(signed(key)));
        assertEquals(403, status(signed(key).replace("cat=cast", "cat=image")));
        assertEquals(403, status(signed("OTHER_APP_KEY")));
    }

    private String signed(String appKey) {
        String url = server.baseUrl() + "category?cat=cast&appkey=" + appKey;
        return url + "&sign=" + ShareHelper.signParams(HttpUrl.parse(url), ApiConfig.getInstance().getAppSecret());
    }

    private static int status(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** One item of the first page lacks thumbnail_url: the feed toasts the failure and shows none of the page. */
    @Test
    public void aListReplyMissingARequiredFieldGivesTheFailureToastNotAPartialList() {
        server.omitField("image", "i10", "thumbnail_url");
        MainActivity activity = launch(MainActivity.class, null);
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(1).select();
        assertToast(R.string.refresh_feed_error);
        assertEquals(0, ids(fragment(activity, ImageListFragment.class)).size());
    }

    /** On Wi-Fi that gives no extra info, as newer platforms do, the requests still go out and the feed loads. */
    @Test
    public void feedsLoadOnWifiWithoutExtraInfo() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(5, ids(imageFeed()).size());
    }

    /** Paging the image feed to its end lists every image once, newest first, then says there is no more. */
    @Test
    public void pagingReturnsNoItemTwice() {
        ImageListFragment feed = imageFeed();
        scrollDown(list(feed));
        scrollDown(list(feed));
        list(feed).scrollBy(0, 100000);
        assertToast(R.string.prompt_list_end);
        List<String> all = new ArrayList<>();
        for (int i = 12; i > 0; i--) {
            all.add(String.format("i%02d", i));
        }
        assertEquals(all, ids(feed));
    }
}
