package com.bralefen.network.Request;

import static org.junit.Assert.assertEquals;

import com.bralefen.FakeServer;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** An empty reply reaches the listener as one failure. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPostStringRequestTest {

    @Test
    public void anEmptyReplyFailsOnce() {
        final List<String> answers = new ArrayList<>();
        FakeServer server = FakeServer.install();
        server.replyBody("/test/secure", "");
        HttpClient.send(new SecurityPostStringRequest("http://api.example/test/secure", new HttpListener<String>() {
            @Override
            public void onResponse(String response) {
                answers.add(response);
            }

            @Override
            public void onFailure(HttpError error) {
                answers.add("failed");
            }
        }));
        server.settle();
        assertEquals("[failed]", answers.toString());
    }
}
