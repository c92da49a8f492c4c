/*
 * Drives the `i18n_mobile_track_plugin` channel through a real `MainActivity` engine under
 * Robolectric and reads what reached the stub collector. `call` returns the reply as text: `OK`,
 * `PARAM_ERROR` plus a message, or notImplemented. `collected` asserts that a call sent exactly
 * one event and returns its collector line. Tests compare fields of that space-separated line:
 * path, event id, type, pageType, loginId, shopId, mobile, appId, channel, properties.
 */
package com.i18n.mobile.track.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonParser;
import com.midelio.link.shop.MainActivity;
import com.youzan.mobile.growinganalytics.AnalyticsAPI;
import com.youzan.mobile.growinganalytics.AnalyticsConfig;

import host.CollectorStub;
import host.Start;
import host.StubServer;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

@RunWith(RobolectricTestRunner.class)
public class I18nMobileTrackPluginTest {
    /**
     * Expected reply text for a successful call with a null result.
     */
    private static final String OK = "success null";
    /**
     * Prefix of a rejected call's reply; the message and a trailing null follow it.
     */
    private static final String PARAM_ERROR = "error -909099 ";
    private DartExecutor dart;

    @Before
    public void startApp() throws Exception {
        // The data server URL is reset to `AnalyticsConfig`'s address before each test, so a
        // switch of environment in one test does not carry into the next.
        StubServer.startAll();
        AnalyticsAPI.Companion.setDataServerUrl(AnalyticsConfig.INSTANCE.getANALYTICS_SERVER_ADDRESS());
        // `setup()` runs the activity through its lifecycle so its `FlutterEngine` exists. Calls
        // go through that engine's `DartExecutor`.
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    private String call(String method, String json) throws Exception {
        // A null `json` sends the method with no arguments.
        Object arguments = json == null ? null : Start.fromJson(JsonParser.parseString(json));
        return Start.call(dart, "i18n_mobile_track_plugin", new MethodCall(method, arguments));
    }

    /** Makes the call, which must succeed, and returns the collector's line for the one event it sent. */
    private String collected(String method, String json) throws Exception {
        // `RECEIVED` is shared across tests, so counting before and after proves exactly one event
        // was sent, and `get(before)` picks that event.
        int before = CollectorStub.RECEIVED.size();
        assertEquals(OK, call(method, json));
        assertEquals(before + 1, CollectorStub.RECEIVED.size());
        return CollectorStub.RECEIVED.get(before);
    }

    private String event() throws Exception {
        return collected("trackEvent", "{\"eventId\":\"probe\"}");
    }

    @Test
    public void startSetsAppIdAndChannel() throws Exception {
        assertEquals(OK, call("start", "{\"appId\":\"app1\",\"channelId\":\"google\"}"));
        assertEquals("collector /v3/js/log probe type=custom pageType= loginId=null shopId=null mobile=null"
                + " appId=app1 channel=google properties={}", event());
        // `start` needs both `appId` and `channelId`.
        assertEquals(PARAM_ERROR + "appId or channelId is empty null", call("start", "{\"appId\":\"app1\"}"));
    }

    @Test
    public void environmentPicksTheCollector() throws Exception {
        assertEquals(OK, call("setTrackEnvironment", "{\"debug\":true}"));
        // The substring keeps only collector, path and event id, which is where debug and release
        // differ.
        assertEquals("collector /qa/v3/js/log probe", event().substring(0, 29));
        // The QA client still checks host names: a session whose peer is not verified passes none.
        SSLSession unverified = SSLContext.getDefault().createSSLEngine().getSession();
        assertFalse(AnalyticsAPI.Companion.get(RuntimeEnvironment.getApplication()).getOkHttpClient$shop()
                .hostnameVerifier().verify("collector.example", unverified));
        assertEquals(OK, call("setTrackEnvironment", "{\"debug\":false}"));
        assertEquals("collector /v3/js/log probe", event().substring(0, 26));
    }

    @Test
    public void accountIdLogsInAndEmptyLogsOut() throws Exception {
        assertEquals(OK, call("setTrackAccountId", "{\"accountId\":\"u42\"}"));
        // Field 5 of the line is `loginId`; an empty `accountId` sets it back to null.
        assertEquals("loginId=u42", event().split(" ")[5]);
        assertEquals(OK, call("setTrackAccountId", "{\"accountId\":\"\"}"));
        assertEquals("loginId=null", event().split(" ")[5]);
    }

    @Test
    public void contextPropertiesMergeIntoEveryEvent() throws Exception {
        assertEquals(OK, call("setTrackContext", "{\"values\":{\"lang\":\"en\",\"version\":3}}"));
        assertEquals(OK, call("setTrackContext", "{\"values\":{\"lang\":\"ms\",\"vip\":true}}"));
        // The second context call overrides `lang` and adds `vip` while keeping `version`. The
        // event's own parameter then sets `lang` to zh, and the keys keep first-insertion order
        // with `sku` last.
        String line = collected("trackEvent", "{\"eventId\":\"buy\",\"parameter\":{\"sku\":\"A1\",\"lang\":\"zh\"}}");
        assertEquals("properties={\"lang\":\"zh\",\"version\":3,\"vip\":true,\"sku\":\"A1\"}",
                line.substring(line.indexOf("properties=")));
        assertEquals(PARAM_ERROR + "INTrackProperties: SuperProperties is null null", call("setTrackContext", "{}"));
    }

    @Test
    public void mobileAndShopIdGoWithEvents() throws Exception {
        assertEquals(OK, call("setTrackMobile", "{\"mobile\":\"+60123\"}"));
        assertEquals(OK, call("setTrackShopId", "{\"shopId\":\"9001\"}"));
        // Split with a limit of 7, element 6 starts at `shopId`, and 25 characters cover exactly
        // `shopId` and `mobile`.
        assertEquals("shopId=9001 mobile=+60123", event().split(" ", 7)[6].substring(0, 25));
        assertEquals(PARAM_ERROR + "INTrackMobileHandler: mobile is null null", call("setTrackMobile", "{}"));
        // A null argument map is rejected like a missing key.
        assertEquals(PARAM_ERROR + "INTrackShopIdHandler: shopId is null null", call("setTrackShopId", null));
    }

    @Test
    public void trackEventSendsOneEvent() throws Exception {
        // `pageType` comes from the call, and the single `sku` parameter fills `properties`.
        assertEquals("collector /v3/js/log buy type=custom pageType=goods loginId=null shopId=null mobile=null"
                + " appId=null channel=null properties={\"sku\":\"A1\"}",
                collected("trackEvent", "{\"eventId\":\"buy\",\"parameter\":{\"sku\":\"A1\"},\"pageType\":\"goods\"}"));
        // An event without `eventId` gets a parameter error.
        assertEquals(PARAM_ERROR + "INTrackEventHandler: AnalyticsParam eventId or eventName is null null",
                call("trackEvent", "{\"pageType\":\"goods\"}"));
    }

    @Test
    public void pageBeginAndEndSendDisplayEvents() throws Exception {
        // Shared tail of both page events: every identity field is null.
        String nobody = " loginId=null shopId=null mobile=null appId=null channel=null properties=";
        // `trackPageBegin` sends enterpage as a display event, and `type=page` follows the
        // caller's parameters in `properties`.
        assertEquals("collector /v3/js/log enterpage type=display pageType=home" + nobody
                + "{\"from\":\"push\",\"type\":\"page\"}",
                collected("trackPageBegin", "{\"pageName\":\"home\",\"parameters\":{\"from\":\"push\"}}"));
        // `trackPageEnd` sends leavepage, and with no parameters given only `type=page` remains.
        assertEquals("collector /v3/js/log leavepage type=display pageType=home" + nobody + "{\"type\":\"page\"}",
                collected("trackPageEnd", "{\"pageName\":\"home\"}"));
        assertEquals(PARAM_ERROR + "INTrackPageHandle: page Name is null null", call("trackPageBegin", "{}"));
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        // An unknown method gets notImplemented rather than an error reply.
        assertEquals("notImplemented", call("trackSomethingElse", null));
    }
}
