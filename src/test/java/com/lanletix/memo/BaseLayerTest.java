package com.lanletix.memo;

import static org.junit.Assert.assertEquals;

import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.service.DaemonService;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the jobs rest on: the socket's frame reassembly, reply parsing and the local tables. */
@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.stop();
    }

    private static byte[] frame(int type, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(16 + body.length).putInt(type).putInt(body.length).putInt(0)
                .putInt(body.length).put(body).array();
    }

    /** Sends a request of type as the app does; what its listener gets is added to replies. */
    private static void send(int type, List<String> replies) {
        NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(type)
                .setParamter("UID", "1").setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        replies.add(object.toString());
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        replies.add("failure " + errorMsg);
                    }
                }).build());
    }

    @Test
    public void socketJoinsAFrameSplitOverTwoReadsAndSeparatesTwoFramesInOneRead() {
        String big = "{\"Status\":\"0\",\"Words\":\"" + "slice text ".repeat(1000) + "\"}";
        String second = "{\"Status\":\"0\",\"SID\":\"7\"}";
        // 0x41 and 0x73 are request types the app never sends
        Phone.server().on(0x41, (s, c, f) -> {
            byte[] reply = frame(0x42, big);
            c.write(Arrays.copyOf(reply, 1000));
            Thread.sleep(300);
            c.write(Arrays.copyOfRange(reply, 1000, reply.length));
        });
        Phone.server().on(0x73, (s, c, f) -> {
            byte[] first = frame(0x74, second);
            byte[] next = frame(0x42, "{\"Status\":\"1\"}");
            c.write(ByteBuffer.allocate(first.length + next.length).put(first).put(next).array());
        });
        phone.start();
        phone.until("connected", 20000, DaemonService::isConnection);

        List<String> replies = new CopyOnWriteArrayList<>();
        send(0x41, replies);
        phone.until("the split reply", 10000, () -> replies.size() == 1);
        assertEquals(big, replies.get(0));

        // two replies in one write: the answer to 0x73 and a frame for a listener already waiting
        List<String> first = new CopyOnWriteArrayList<>();
        List<String> next = new CopyOnWriteArrayList<>();
        NetworkClient.getInstance().addResponseListener(0x42, new IResponse() {
            @Override
            public void onSuccess(Object object) {
                next.add(object.toString());
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
        send(0x73, first);
        phone.until("both replies of the one read", 10000, () -> first.size() == 1 && next.size() == 1);
        assertEquals(second, first.get(0));
        assertEquals("{\"Status\":\"1\"}", next.get(0));
    }
}
