package com.bralefen.network.Request;

import static org.junit.Assert.assertEquals;

import com.bralefen.FakeServer;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** An empty reply reaches the listener as one failure. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPostJsonRequestTest {

    @Test
    public void anEmptyReplyFailsOnce() {
        final List<String> answers = new ArrayList<>();
        FakeServer server = FakeServer.install();
        server.replyBody("/test/secure", "");
        HttpClient.send(new SecurityPostJsonRequest("http://api.example/test/secure", new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                answers.add(String.valueOf(json));
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                answers.add(errmsg);
            }
        }));
        server.settle();
        assertEquals("[body is null]", answers.toString());
    }
}
