/*
 * Checks the layers beneath the screens, with no UI involved. The first test scripts the test
 * server to write reply frames in awkward pieces and checks that NetworkClient listeners still get
 * whole JSON bodies. The second test feeds JsonParse reply strings and reads the resulting beans.
 * The last two use MemoDao, CacheMemoDao and CacheService on the app's local database to check
 * ordering, ownership and the draft limit. Each test uses its own Phone, which tearDown stops.
 */
package com.lanletix.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanletix.memo.dao.CacheMemoDao;
import com.lanletix.memo.dao.MemoDao;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.ListDataBean;
import com.lanletix.memo.modle.entity.LoginResult;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.NearbyMemoFeedBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.DaemonService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.JsonParse;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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

    /**
     * Builds a reply frame: a 16-byte header of four big-endian ints (type, body length, 0, body
     * length again) followed by the UTF-8 body. Lengths count bytes, not chars, so a Chinese
     * character adds 3. For example "{}" gives a 2-byte body and an 18-byte frame.
     */
    private static byte[] frame(int type, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(16 + body.length).putInt(type).putInt(body.length).putInt(0)
                .putInt(body.length).put(body).array();
    }

    /** Sends a request of type as the app does; what its listener gets is added to replies. */
    private static void send(int type, List<String> replies) {
        // Every request carries UID "1"; the scripted handlers below ignore it.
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
        // The body is about 11,000 bytes ("slice text " is 11 chars, repeated 1000 times). Cutting
        // the frame at 1000 bytes therefore leaves the 16-byte header whole but splits the body.
        String big = "{\"Status\":\"0\",\"Words\":\"" + "slice text ".repeat(1000) + "\"}";
        String second = "{\"Status\":\"0\",\"SID\":\"7\"}";
        // 0x41 and 0x73 are request types the app never sends
        Phone.server().on(0x41, (s, c, f) -> {
            byte[] reply = frame(0x42, big);
            c.write(Arrays.copyOf(reply, 1000));
            // The pause makes the two halves arrive as separate socket reads, so the client must
            // hold the partial body until the rest comes.
            Thread.sleep(300);
            c.write(Arrays.copyOfRange(reply, 1000, reply.length));
        });
        Phone.server().on(0x73, (s, c, f) -> {
            byte[] first = frame(0x74, second);
            byte[] next = frame(0x42, "{\"Status\":\"1\"}");
            // Both frames go out in one write, so a single read holds the end of one frame and the
            // whole of the next.
            c.write(ByteBuffer.allocate(first.length + next.length).put(first).put(next).array());
        });
        phone.start();
        // Requests are queued only once DaemonService reports a connection, so neither test frame
        // is sent before the socket exists.
        phone.until("connected", 20000, DaemonService::isConnection);

        // A concurrent list, because listeners may add replies from a thread other than the one
        // polling in until().
        List<String> replies = new CopyOnWriteArrayList<>();
        send(0x41, replies);
        phone.until("the split reply", 10000, () -> replies.size() == 1);
        assertEquals(big, replies.get(0));

        // two replies in one write: the answer to 0x73 and a frame for a listener already waiting
        List<String> first = new CopyOnWriteArrayList<>();
        List<String> next = new CopyOnWriteArrayList<>();
        // The 0x42 listener is registered before 0x73 is sent, so the second frame of the combined
        // read has a listener waiting for it. Otherwise it would be an unanswered reply.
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

    @Test
    public void repliesAreReadIntoTheBeansByShape() {
        // Status "3" is kept as text and is not success; only "0" counts as success, as the next
        // bean shows.
        BaseBean status = JsonParse.getBaseBean(null, "{\"Status\":\"3\"}");
        assertEquals("3", status.getStatus());
        assertFalse(status.isSuccess());

        LoginResult login = JsonParse.getSingleOBj("{\"Status\":\"0\",\"UID\":\"10001\"}", LoginResult.class);
        assertTrue(login.isSuccess());
        assertEquals("10001", login.getUID());
        UserInfoBean user = JsonParse.getSingleOBj("{\"UID\":\"10002\",\"UserName\":\"阿明\",\"Portrait\":\"1\","
                + "\"FollowNum\":\"2\",\"Status\":\"0\"}", UserInfoBean.class);
        assertEquals("阿明", user.getUserName());
        // Portrait "1" is what makes isSetupAvatar true.
        assertTrue(user.isSetupAvatar());
        assertEquals("2", user.getFollowNum());

        // MulMemo arrives as a JSON number and is read back as an int (1 for the second node).
        ListDataBean<MemoFeedBean> memos = JsonParse.getMemoFeed("{\"Status\":\"0\",\"MemoNodes\":["
                + "{\"UID\":\"10002\",\"MID\":\"10005\",\"NodeName\":\"旅行\",\"Index\":10005,\"Master\":1,\"MulMemo\":0},"
                + "{\"UID\":\"10002\",\"MID\":\"10003\",\"NodeName\":\"生日\",\"Index\":10003,\"Master\":1,\"MulMemo\":1}]}");
        assertTrue(memos.isSuccess());
        assertEquals(2, memos.getData().size());
        assertEquals("生日", memos.getData().get(1).getNodeName());
        assertEquals(1, memos.getData().get(1).getMulMemo());
        // Nearby entries nest a UserInfo object and a NodeInfo object, and each one is reached
        // through its own getter.
        ListDataBean<NearbyMemoFeedBean> nearby = JsonParse.getNearyMemoFeed("{\"Status\":\"0\",\"Direction\":\"1\","
                + "\"MemoNodes\":[{\"UserInfo\":{\"UID\":\"10002\",\"UserName\":\"阿明\"},\"NodeInfo\":{\"MID\":\"10005\"}}]}");
        assertEquals("阿明", nearby.getData().get(0).getUserInfo().getUserName());
        assertEquals("10005", nearby.getData().get(0).getNodeInfo().getMID());

        // a list answered non-success still gives a list: the screens treat it as empty
        ListDataBean<UserInfoBean> none = JsonParse.getUsers("{\"Status\":\"1\"}");
        assertFalse(none.isSuccess());
        assertEquals(0, none.getData().size());
    }

    /**
     * Builds a memo row with only the fields the DAO tests need: owner UID, MID, Index and name.
     */
    private static MemoFeedBean memo(String uid, String mid, int index, String name) {
        MemoFeedBean m = new MemoFeedBean();
        m.setUID(uid);
        m.setMID(mid);
        m.setIndex(index);
        m.setNodeName(name);
        return m;
    }

    @Test
    public void myMemoListIsKeptPerUserNewestFirst() {
        // Two DAOs for different owners share one database; each sees only the rows inserted
        // through it.
        MemoDao mine = new MemoDao(phone.app, "101");
        MemoDao other = new MemoDao(phone.app, "202");
        // The third row has UID 303 but goes through mine, and it is still listed by mine.
        assertTrue(mine.insertMemos(Arrays.asList(memo("101", "5", 9, "a"), memo("101", "6", 10, "b"),
                memo("303", "7", 2, "c"))));
        other.insertMemo(memo("202", "8", 1, "d"));
        List<String> mids = new ArrayList<>();
        for (MemoFeedBean m : mine.queryAllMemo()) mids.add(m.getMID());
        // Indexes 10, 9 and 2 give MIDs 6, 5, 7 in that order. Numeric order matters: compared as
        // text, "9" would sort above "10".
        assertEquals(Arrays.asList("6", "5", "7"), mids); // by Index, as numbers, newest first
        assertEquals(1, other.queryAllMemo().size());
        // getNewIndex is the highest Index held, here 10.
        assertEquals(10, mine.getNewIndex());

        // a row is found by owner and MID
        assertTrue(mine.updateMemo(memo("101", "5", 9, "改了")));
        // MID 6 exists, but not with UID 999, so this update changes nothing and row 6 keeps the
        // name "b".
        mine.updateMemo(memo("999", "6", 10, "not mine"));
        assertEquals("b", mine.queryAllMemo().get(0).getNodeName());
        assertEquals("改了", mine.queryAllMemo().get(1).getNodeName());
        // Deleting needs the row's own UID. Row 7 was stored with UID 303, so UID 101 fails and
        // 303 succeeds.
        assertFalse(mine.deleteMemoById("7", "101"));
        assertTrue(mine.deleteMemoById("7", "303"));
        assertEquals(2, mine.queryMemoNumber());
        // clearTable empties only this owner's rows, so the other DAO still counts 1.
        mine.clearTable();
        assertEquals(0, mine.queryMemoNumber());
        assertEquals(1, other.queryMemoNumber());
    }

    @Test
    public void draftsAreKeptByMidAndAtMostTwoWait() {
        UserInfoBean me = new UserInfoBean();
        me.setUID("404");
        // CacheService works for the current user, so 404 is set first to match the CacheMemoDao
        // opened for 404.
        UserService.getInstance(phone.app).setUser(me);
        CacheService cache = CacheService.getInstance(phone.app);
        CacheMemoDao drafts = new CacheMemoDao(phone.app, "404");
        MemoFeedBean first = memo("404", "local1", 0, "草稿");
        first.setCacheModel(1);
        // With no drafts, caching is allowed.
        assertTrue(cache.isCanCacheStory());
        assertTrue(drafts.insertMemoCache(first));
        assertFalse(drafts.insertMemoCache(first)); // the MID is the key: no second row
        first.setNodeName("草稿二");
        assertTrue(drafts.updateCacheMemo(first));
        // Updating a MID that is not stored reports false rather than inserting.
        assertFalse(drafts.updateCacheMemo(memo("404", "nothing", 0, "x")));
        assertEquals("草稿二", cache.getAllCacheMemo().get(0).getNodeName());
        assertTrue(cache.isCanCacheStory());

        SliceBean slice = new SliceBean();
        slice.setUID("404");
        slice.setMemoUID("404");
        // A draft with a null MID is still accepted, and together with local1 that makes two rows.
        assertTrue(cache.insertCacheMemo(memo("404", null, 0, "第二个"), slice));
        assertEquals(2, drafts.queryCacheNumber());
        // At two drafts, isCanCacheStory turns false. Deleting local1 leaves one, and it turns
        // true again.
        assertFalse(cache.isCanCacheStory());
        assertTrue(cache.deleteCacheMemoByMID("local1"));
        assertTrue(cache.isCanCacheStory());
    }
}
