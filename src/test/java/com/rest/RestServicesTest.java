package com.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The REST services against an HTTP server of the test's own on the loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class RestServicesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String url;
    private String receivedMethod;
    private String receivedBody;
    private String receivedAuthorization;
    private int resultCode = -1;
    private Bundle resultData;

    private final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int code, Bundle data) {
            resultCode = code;
            resultData = data;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            receivedMethod = exchange.getRequestMethod();
            receivedBody = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            receivedAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] answer = ("{\"path\":\"" + exchange.getRequestURI() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private <T extends BaseRestService> void send(Class<T> cls, Intent intent) {
        Robolectric.buildService(cls, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void aGetAndAPostReachTheServerAndItsAnswerTheReceiver() {
        IntentParams get = new IntentParams.Builder(context, url + "/charts", receiver).cls(SbwRestService.class).build();
        get.appendParamsToUrl(null, java.util.Collections.singletonList(
                new org.apache.http.message.BasicNameValuePair("type", "a b")));
        send(SbwRestService.class, SbwRestService.buildGetIntent(get));
        assertEquals("GET", receivedMethod);
        assertEquals(200, resultCode);
        assertEquals("{\"path\":\"/charts?type=a%20b\"}", BaseRestService.getResponseStringFromBundle(resultData));

        IntentParams post = new IntentParams.Builder(context, url + "/missing", receiver)
                .cls(SbwRestService.class).payload("{\"steps\":1}").build();
        send(SbwRestService.class, SbwRestService.buildPostIntent(post));
        assertEquals("POST", receivedMethod);
        assertEquals("{\"steps\":1}", receivedBody);
        assertEquals(404, resultCode);
    }

    @Test
    public void anUnreachableServerGivesZero() {
        IntentParams get = new IntentParams.Builder(context, "http://127.0.0.1:1/x", receiver).cls(PublicRestService.class).build();
        send(PublicRestService.class, PublicRestService.buildGetIntent(get));
        assertEquals(0, resultCode);
        assertTrue(BaseRestService.getResponseStringFromBundle(resultData).startsWith("Error occurred:"));
    }

    @Test
    public void aUserWithAValidTokenSignsTheBodyAsSent() {
        long expires = System.currentTimeMillis() / 1000 + 3600;
        IntentParams post = new IntentParams.Builder(context, url + "/alarms", receiver)
                .cls(BriratecRestService.class).payload("{\"a\":1}").build();
        Intent intent = BriratecRestService.buildPostIntent(post);
        intent = BriratecRestService.moveBodyIntoFile(context, intent, "upload.json");
        intent = BriratecRestService.addUserFields(intent, 42, expires, "token");
        send(BriratecRestService.class, intent);

        assertEquals("{\"a\":1}", receivedBody);
        assertTrue(receivedAuthorization.endsWith(" 1.0:42:" + DigestUtils.sha1Hex("421.0tokenYOUR_SHARED_SECRET{\"a\":1}")));
        assertEquals(200, resultCode);

        Intent expired = BriratecRestService.addUserFields(BriratecRestService.buildPostIntent(post), 42, expires - 7200, "token");
        send(BriratecRestService.class, expired);
        assertNull(receivedAuthorization);
    }
}
