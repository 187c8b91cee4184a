package com.bralefen.network.Request;

import static org.junit.Assert.assertEquals;

import com.bralefen.FakeServer;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.lidroid.xutils.BaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A good reply reaches onResponse: an untyped listener gets a BaseBean, and an array data stays text. */
@RunWith(RobolectricTestRunner.class)
public class ModelRequestTest {

    private final List<Object> answers = new ArrayList<>();

    @Test
    public void anUntypedListenerGetsTheReplysData() {
        FakeServer server = FakeServer.install();
        server.reply("/test/raw", "{\"liveid\":\"live-777\"}");
        HttpClient.send(new ModelRequest("http://api.example/test/raw", new ModelRequestListener() {
            @Override
            public void onResponse(Object response) {
                answers.add(((BaseBean) response).data);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, Object response) {
                answers.add(errmsg);
            }
        }));
        server.settle();
        assertEquals("[{\"liveid\":\"live-777\"}]", answers.toString());
    }

    @Test
    public void anArrayDataIsKeptAsText() {
        FakeServer server = FakeServer.install();
        server.reply("/test/array", "[{\"id\":1},{\"id\":2}]");
        HttpClient.send(new ModelRequest<>("http://api.example/test/array", new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                answers.add(response.data);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                answers.add(errmsg);
            }
        }));
        server.settle();
        assertEquals("[[{\"id\":1},{\"id\":2}]]", answers.toString());
    }
}
