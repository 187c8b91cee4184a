package com.bralefen;

import com.bralefen.network.HttpClientNative;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: the server's replies as a test's input. An interceptor on HttpClientNative's client
 * answers each request whose URL holds a path the test gave a reply for, records every request,
 * and fails the others the way the sandbox's closed network does.
 */
public final class FakeServer implements Interceptor {

    private final Map<String, String> bodies = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<String> slow = new CopyOnWriteArrayList<>();
    private volatile boolean settling;

    /** Puts a new server in front of the app's client, in place of an earlier test's. */
    public static FakeServer install() {
        FakeServer server = new FakeServer();
        try {
            Field field = HttpClientNative.class.getDeclaredField("client");
            field.setAccessible(true);
            HttpClientNative nativeClient = HttpClientNative.getInstance();
            OkHttpClient.Builder builder = ((OkHttpClient) field.get(nativeClient)).newBuilder();
            builder.interceptors().removeIf(interceptor -> interceptor instanceof FakeServer);
            field.set(nativeClient, builder.addInterceptor(server).build());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** Answers requests to {@code path} with {"errno":0,"errmsg":"","data":data} (data is JSON). */
    public FakeServer reply(String path, String data) {
        return replyBody(path, "{\"errno\":0,\"errmsg\":\"\",\"data\":" + data + "}");
    }

    /** As reply, but answered only while the test settles, as a network's answer comes after the screen that asked is drawn. */
    public FakeServer replyOnSettle(String path, String data) {
        slow.add(path);
        return reply(path, data);
    }

    /** Answers requests to {@code path} with this whole body. */
    public FakeServer replyBody(String path, String body) {
        bodies.put(path, body);
        return this;
    }

    /** Answers requests to {@code path} with these bytes, a downloaded file's. */
    public FakeServer replyFile(String path, byte[] bytes) {
        files.put(path, bytes);
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        requests.add(request);
        String url = request.url().toString();
        for (int i = 0; i < 500 && !settling && slow.stream().anyMatch(url::contains); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        for (Map.Entry<String, String> entry : bodies.entrySet()) {
            if (url.contains(entry.getKey())) {
                return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), entry.getValue())).build();
            }
        }
        for (Map.Entry<String, byte[]> entry : files.entrySet()) {
            if (url.contains(entry.getKey())) {
                return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/octet-stream"), entry.getValue())).build();
            }
        }
        throw new IOException("no reply for " + url);
    }

    /** The requests whose URL holds {@code path}, in the order they were sent. */
    public List<Request> sent(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.url().toString().contains(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** A request's parameter, from its URL or its form body; null when it has none. */
    public static String param(Request request, String name) {
        String value = request.url().queryParameter(name);
        if (value == null && request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                if (form.name(i).equals(name)) {
                    value = form.value(i);
                }
            }
        }
        return value;
    }

    /** Runs the main looper until every request sent, and every one its callbacks send, is answered. */
    public void settle() {
        settling = true;
        Dispatcher dispatcher = HttpClientNative.getInstance().getClient().dispatcher();
        for (int round = 0; round < 500; round++) {
            ShadowLooper.idleMainLooper();
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0
                    && ShadowLooper.shadowMainLooper().isIdle()) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        settling = false;
    }
}
