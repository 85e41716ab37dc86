/*
 * Calls net.Network's static helpers directly against the stub server. It checks a socket
 * connection and its close, GET with encoded parameters, null on errors, APN type, version-file
 * parsing, and the success and failure messages of the review and comment services. Network.ip and
 * Network.duankou are static, and the constructor connects to whatever they hold when it runs.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.quanofen.saomabijia.net.Network;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/** The public helpers of net.Network. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Test
    public void constructorConnectsToTheConfiguredEndpointAndDestroyCloses() throws Exception {
        // A loopback listener on a free port with a backlog of 1 stands in as the endpoint.
        try (ServerSocket endpoint = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            Network.ip = "127.0.0.1";
            Network.duankou = endpoint.getLocalPort();
            Network network = new Network(RuntimeEnvironment.getApplication());
            // accept blocks until the Network constructor's connection arrives, which shows the
            // constructor connects at once.
            Socket accepted = endpoint.accept();
            network.destroy();
            // After destroy the peer reads end of stream (-1), so destroy closes the socket.
            assertEquals(-1, accepted.getInputStream().read());
        }
    }

    @Test
    public void httpGetAppendsEncodedParamsAndGivesNullOnAnError() throws Exception {
        // LinkedHashMap keeps the parameters in insertion order when they are appended to a URL
        // that already has a query.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("keyword", "可口可乐");
        params.put("pagesize", "2");
        // The Chinese keyword must survive encoding for the server to return the two matching
        // items.
        String answer = Network.httpGet("http://bijia-api.example/search?page=1", params);
        assertEquals(2, new JSONObject(answer).getJSONArray("list").length());
        assertEquals(true, answer.contains("可口可乐500ml"));
        // An unreachable host gives null from both httpGet and getResponse instead of an
        // exception.
        assertNull(Network.httpGet("http://nowhere.example/x", params));
        assertNull(Network.getResponse("http://nowhere.example/x"));
    }

    @Test
    public void mobileNetworkWithoutExtraInfoIsNotCmnet() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The active network is mobile with no extra info, which getAPNType reports as 2.
        org.robolectric.Shadows.shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        assertEquals(2, Network.getAPNType(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void versionFilesNeedThreeOrTwoParts() throws Exception {
        // A complete version file gives Result "1" and six entries in versionInfo.
        Bundle soft = Network.getSoftVersion("http://update-server.example/app/version.txt");
        assertEquals("1", soft.getString("Result"));
        assertEquals(6, soft.getStringArray("versionInfo").length);
        // This file has only two parts split by "&&&". getSoftVersion rejects it, while
        // getZFBVersion accepts two parts.
        stub.server.publish("/app/short.txt", "2.0.0&&&http://update-server.example/app/b.apk".getBytes("UTF-8"));
        assertEquals("新版本检测失败", Network.getSoftVersion("http://update-server.example/app/short.txt").getString("Reason"));
        assertEquals("1", Network.getZFBVersion("http://update-server.example/app/short.txt").getString("Result"));
        // getNewTxm returns the body as is: version, colon, then comma-separated codes, the same
        // layout Util's library file uses.
        assertEquals("3:6920202888883,6901939621257", Network.getNewTxm("http://update-server.example/app/txm.txt"));
    }

    @Test
    public void reviewServicesReportTheirFailures() throws Exception {
        // Each of these calls reaches the server but fails, and each service reports its own
        // reason text.
        assertEquals("评论加载失败", Network.GetTxmPlList(1, 10, "6900000000001").getString("Reason"));
        assertEquals("点赞失败", Network.ClickZan("9999").getString("Reason"));
        assertEquals("暂无评论", Network.GetCommentList(1, 10, "no-such-video").getString("Reason"));
        // With the server stopped, the connection-failure reasons appear. InsertTXMComment signals
        // failure only through Result "0".
        stub.server.stop();
        assertEquals("连接失败，请检测网络连通性", Network.GetTxmPlList(1, 10, "6901234567892").getString("Reason"));
        assertEquals("连接失败", Network.InsertComment("a", "b", "100", "").getString("Reason"));
        assertEquals("0", Network.InsertTXMComment("1", "a", "b", "1", "c", "").getString("Result"));
    }

    @Test
    public void commentServiceStoresAndListsNewestFirst() throws Exception {
        // Both comments go to a fresh video id, so the count is exactly 2, and the newest ("第二条")
        // comes first.
        assertEquals("评论成功", Network.InsertComment("小周", "第一条 评论", "v-new", "").getString("Reason"));
        Network.InsertComment("小吴", "第二条", "v-new", "");
        Bundle list = Network.GetCommentList(1, 10, "v-new");
        assertEquals("2", list.getString("count"));
        assertEquals("第二条", list.<com.quanofen.saomabijia.util.CommentListParcelable>getParcelableArrayList("commentlist").get(0).content);
    }
}
