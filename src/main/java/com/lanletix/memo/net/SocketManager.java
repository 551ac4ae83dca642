/*
 * Runs one process-wide socket session on Android. A Netty channel handler hands each inbound
 * buffer to a background decode thread, which reassembles length-framed messages across reads and
 * routes each one to a registered callback. Outgoing requests go through a request queue bound to
 * the live channel context. enqueueRequest registers a reply deadline per message type and the
 * request's listener, keyed by response tag or, for type-67 requests, by file type, before it
 * queues the request. A 5-second timer scans those deadlines and reports timeouts through tryPop;
 * start creates the threads, but requests can be queued only after channelActive has built the
 * queue.
 */
package com.lanletix.memo.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.modle.entity.MessageBean;
import com.lanletix.memo.net.callback.CheckTimeOut;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.service.DaemonService;
import com.lanletix.memo.tools.ByteConvertUtils;
import com.lanletix.memo.tools.Logger;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class SocketManager implements Manager {

    /**
     * Built eagerly when the class loads, so getInstance always returns this same object and never
     * null.
     */
    private static volatile SocketManager sInstance = new SocketManager();

    private Logger logger = Logger.getLogger(SocketManager.class);

    public static SocketManager getInstance() {
        return sInstance;
    }

    /**
     * Null until the first channelActive builds it, and enqueueRequest answers with code 2 while
     * it is null; each new channel replaces it with a queue bound to that channel's context.
     */
    private RequestQueue mRequestQueue;
    private SocketThread mSocketThread;
    /**
     * Context of the channel that last became active; set in channelActive, cleared by stop, and
     * used only to build the queue's NettyNetwork.
     */
    private ChannelHandlerContext mChannelHandlerContext;

    /**
     * stopFlag ends the timer chain: a runnable already posted still runs once more, then
     * startTimer declines to repost. hasTask keeps at most one runnable pending, so repeated start
     * calls do not stack timers.
     */
    private volatile boolean stopFlag = false;
    private volatile boolean hasTask = false;

    /**
     * Text replies, upload replies and connection-loss failures are posted through this handler so
     * their callbacks run on the main thread.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Listeners keyed by a request's response tag, or by whatever key addResponseListener is
     * given; findResponseListener and tryPop look them up by message type numbers.
     */
    private Map<Integer, IResponse> mResponseListener = new ConcurrentHashMap<>();
    /**
     * Maps a caller tag to its response tag, so cancel can find and drop the listener without
     * knowing its key.
     */
    private Map<Object, Integer> mRequestTags = new ConcurrentHashMap<>();
    /**
     * Listeners for type-67 requests, keyed by the request's file type; type-68 replies reach them
     * through the Type field of their file header.
     */
    private Map<Integer, IResponse> mMediaResponseListener = new ConcurrentHashMap<>();

    private SocketManager() {
    }

    //包解析
    private DataDecodeHandler mDataDecoder;
    /**
     * Replaced on every start, so a fresh DataDecodeHandler begins with no leftover bytes and no
     * half-built message from the previous connection.
     */
    private HandlerThread mDecodeThread;

    /**
     * The socket thread is kept if start runs twice without stop, but the decode thread and its
     * handler are replaced each time. Clearing stopFlag before startTimer lets a still-pending
     * timer runnable carry on its chain, because hasTask is still true, so no second chain is
     * posted.
     */
    @Override
    public void start() {
        if (mSocketThread == null) {
            mSocketThread = new SocketThread(new MySimpleHandler());
            mSocketThread.start();
        }
        mDecodeThread = new HandlerThread("data-decode");
        mDecodeThread.start();
        mDataDecoder = new DataDecodeHandler(mDecodeThread.getLooper());

        stopFlag = false;
        startTimer();
    }

    /**
     * stop closes the socket and decode threads and start builds them again; the request queue is
     * rebuilt only later, when the new channel becomes active.
     */
    public void reConnection() {
        stop();
        start();
    }

    /**
     * Closes the socket thread and quits the decode thread, discarding any partly received packet.
     * The request queue, the registered listeners and the deadlines are left as they are, and any
     * pending timer runnable scans once more before the chain ends.
     */
    @Override
    public void stop() {
        stopTimer();
        if (mSocketThread != null) {
            mSocketThread.close();
        }
        mChannelHandlerContext = null;
        mSocketThread = null;
        if (mDecodeThread != null) {
            mDecodeThread.quit();
        }
        mDecodeThread = null;
        mDataDecoder = null;
    }

    /**
     * Self-rescheduling 5-second tick: each run scans the deadlines, clears hasTask, then calls
     * startTimer again, which reposts only while stopFlag is false.
     */
    private void startTimer() {
        if (!stopFlag && !hasTask) {
            hasTask = true;
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timerImpl();
                    hasTask = false;
                    startTimer();
                }
            }, 5 * 1000);
        }
    }

    /**
     * Handler() binds to the Looper of the thread that creates the singleton, which is the first
     * thread to touch this class, so timer scans and the timeout callbacks from tryPop run there
     * rather than through mUiHandler.
     */
    private Handler timerHandler = new Handler();

    private void stopTimer() {
        stopFlag = true;
    }

    /**
     * Reply deadlines are keyed by request message type, not per request: a second request of the
     * same type replaces the first one's entry and so restarts its clock.
     */
    private Map<Integer, CheckTimeOut> mCallbackCheck = new ConcurrentHashMap<>();

    /**
     * Fires each expired deadline once. A 5000 ms deadline created at time T survives a scan at
     * T+4990 and is removed by the next scan, near T+9990, which calls tryPop, so a timeout is
     * reported up to one tick after its limit. Every expired type except 51 also forces a
     * heartbeat. An exception is logged for that entry and the scan moves on.
     */
    private void timerImpl() {
        long currentRealTime = System.currentTimeMillis();
        Iterator<Map.Entry<Integer, CheckTimeOut>> checkIterator = mCallbackCheck.entrySet().iterator();
        while (checkIterator.hasNext()) {
            Map.Entry<Integer, CheckTimeOut> entry = checkIterator.next();
            CheckTimeOut checkTimeOut = entry.getValue();
            Integer seqNo = entry.getKey();
            // 判断此SequenceNo对应的回调是否已经过期,如果出现过期,进行相应的处理,
            long timeRange = currentRealTime - checkTimeOut.getCreateTime();
            try {
                if (timeRange >= checkTimeOut.getTimeout()) {
                    logger.d("ListenerQueue#find timeout msg");
                    // Removed before the callback, so a deadline fires at most once even if the
                    // callback throws.
                    checkIterator.remove();
                    tryPop(seqNo);
                    if (seqNo != 51) {
                        HeartPackageManager.getInstance().triggerHeartByManual();
                    }
                }
            } catch (Exception e) {
                logger.d("ListenerQueue#timerImpl onTimeout is Error,exception is %s", e.getCause());
            }
        }
    }

    /**
     * Types 1, 3, 5, 7 and 9 never get a timeout callback. For other types, the listener under
     * this key is removed from the response map. An IResponseExtension gets onTimeout and the
     * method returns without checking media listeners. Any other listener gets onFailure with code
     * 0, and the media map is then checked under the same key in the same way. These callbacks run
     * on the timer thread.
     */
    private void tryPop(Integer cmdId) {
        if (1 != cmdId
                && 3 != cmdId
                && 5 != cmdId
                && 7 != cmdId
                && 9 != cmdId) {
            if (mResponseListener.containsKey(cmdId)) {
                IResponse iResponse = mResponseListener.remove(cmdId);
                if (iResponse != null && iResponse instanceof IResponseExtension) {
                    ((IResponseExtension) iResponse).onTimeout();
                    return;
                } else {
                    iResponse.onFailure(0, "网络连接超时");
                }
            }
            if (mMediaResponseListener.containsKey(cmdId)) {
                IResponse iResponse = mMediaResponseListener.remove(cmdId);
                if (iResponse != null && iResponse instanceof IResponseExtension) {
                    ((IResponseExtension) iResponse).onTimeout();
                } else {
                    iResponse.onFailure(0, "网络连接超时");
                }
            }
        }
    }

    // 当netty连接成功后，要给请求队列赋值
    private void prepareRequestQueue() {
        // Runs from channelActive after the context is set: the queue bound to the previous
        // channel is stopped, then a new one wraps the fresh context.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        mRequestQueue = new RequestQueue(new NettyNetwork(mChannelHandlerContext));
        mRequestQueue.start();
    }

    /*
    * 清除分发队列中的回调接口
    * */
    public void clearResponseCallback() {
        // Drops every listener and tag mapping without calling any of them, unlike
        // releaseResponseCallback. Deadlines in mCallbackCheck stay, so when they expire tryPop
        // finds nothing to call.
        if (mResponseListener != null) {
            mResponseListener.clear();
        }
        if (mMediaResponseListener != null) {
            mMediaResponseListener.clear();
        }
        if (mRequestTags != null) {
            mRequestTags.clear();
        }
    }

    /**
     * Registers a listener under any key, with no request and no deadline. Keys matching the
     * get-only types in findResponseListener, such as 5 or 9, stay registered across replies. Keys
     * for types that reach its final branch are removed by the first reply of that type.
     */
    public void addResponseListener(Integer key, IResponse response) {
        if (mResponseListener == null) {
            mResponseListener = new HashMap<>();
        }
        mResponseListener.put(key, response);
    }

    /**
     * Returns false after restarting the socket when the daemon reports no connection. The restart
     * does not wait for a channel, so the caller simply fails this request.
     */
    private boolean checkConnection() {
        boolean r = true;
        if (DaemonService.mCurretStatus.equals(DaemonService.ConnectionStatus.NO)) {
            getInstance().stop();
            getInstance().start();
            r = false;
        }
        return r;
    }

    /**
     * The connection and queue checks fail fast before anything is registered. The deadline and
     * listener are then registered before the request is queued, so a reply that arrives at once
     * still finds its listener. Failures reach the listener synchronously on the caller's thread:
     * code 0 while a restart is in progress, code 2 when no queue exists yet.
     */
    public void enqueueRequest(Request request) {
        if (!checkConnection()) {
            if (request.getResponseListener() != null) {
                request.getResponseListener().onFailure(0, "正在尝试重新连接");
            }
            return;
        }
        logger.d("enqueueRequest");
        if (mRequestQueue == null) {
            logger.d("requestQueue==null");
            if (request.getResponseListener() != null) {
                request.getResponseListener().onFailure(2, "正在连接服务器,请稍后再试");
            }
            return;
        }
        // Type 51 gets a 5-second deadline; every other type uses the CheckTimeOut default.
        if (request.getMessage().getHeader().getMessageType() == 51) {
            mCallbackCheck.put(request.getMessage().getHeader().getMessageType(), new CheckTimeOut(5 * 1000));
        } else {
            mCallbackCheck.put(request.getMessage().getHeader().getMessageType(), new CheckTimeOut());
        }
        // Type-67 listeners go into the media map keyed by file type. Other listeners are
        // registered only with a positive response tag, so with a tag of 0 the listener never
        // receives a reply.
        if (request.getMessage().getHeader().getMessageType() == 67) {
            mMediaResponseListener.put(request.getFileType(), request.getResponseListener());
        } else {
            if (request.getResponseTag() > 0 && request.getResponseListener() != null) {
                mResponseListener.put(request.getResponseTag(), request.getResponseListener());
            }
        }
        // Lets cancel(tag) find the response tag later; a repeated tag overwrites the earlier
        // mapping.
        if (request.getTag() != null) {
            mRequestTags.put(request.getTag(), request.getResponseTag());
        }
        // Anything marked as a file, and every type-67 request, goes to the file lane; everything
        // else goes to the text lane counted by checkTextRequestIsFree.
        if (request.getMessage().getIsFile() || request.getMessage().getHeader().getMessageType() == 67) {
            mRequestQueue.addFileRequest(request);
        } else {
            mRequestQueue.addRequest(request
            );
        }
    }

    /**
     * True only when a queue exists and holds no pending text requests; with no queue it reports
     * busy.
     */
    public boolean checkTextRequestIsFree() {
        boolean r = false;
        if (mRequestQueue != null) {
            int cmdRequestTaskQuantity = mRequestQueue.getTextRequestTaskQuantity();
            logger.i("cmdRequestTaskQuantity:" + cmdRequestTaskQuantity);
            if (cmdRequestTaskQuantity == 0) {
                r = true;
            }
        }
        return r;
    }

    /**
     * Removes only the listener reached through the tag. The request stays queued, its deadline
     * still fires, and media listeners cannot be reached this way.
     */
    public void cancel(Object tag) {
        if (tag != null) {
            Integer remove = mRequestTags.remove(tag);
            if (remove != null) {
                mResponseListener.remove(remove);
            }
        }
    }

    /**
     * Stops the request queue as well as the socket and decode threads; the stopped queue object
     * stays referenced until the next channelActive replaces it.
     */
    public void quit() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        stop();
    }

    /*
    * 当连接断开时,回调正在请求的数据,并显示msg
    * */
    private void releaseResponseCallback() {
        // Each listener's failure is posted to the main thread, but the entries stay in both maps,
        // so a reply arriving later can still reach the same listener. Only the tag mappings are
        // cleared.
        mRequestTags.clear();
        Set<Map.Entry<Integer, IResponse>> entries = mResponseListener.entrySet();
        Iterator<Map.Entry<Integer, IResponse>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, IResponse> next = iterator.next();
            Integer key = next.getKey();
            final IResponse value = next.getValue();
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    value.onFailure(0, "当前网络不可用，请稍后再试");
                }
            });
        }
        Set<Map.Entry<Integer, IResponse>> entries1 = mMediaResponseListener.entrySet();
        Iterator<Map.Entry<Integer, IResponse>> iterator1 = entries1.iterator();
        while (iterator1.hasNext()) {
            Map.Entry<Integer, IResponse> next = iterator1.next();
            Integer key = next.getKey();
            final IResponse value = next.getValue();
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    value.onFailure(0, "当前网络不可用，请稍后再试");
                }
            });
        }
    }

    /**
     * Netty callbacks for the socket thread's channel. They turn connection changes into BaseEvent
     * posts, 2 when active and 1 when inactive or idle, and hand inbound data to the decode
     * thread.
     */
    private class MySimpleHandler extends SimpleChannelInboundHandler<Object> {

        /**
         * Posts the connected event, then records the context and builds a new request queue
         * around it; until the first activation, enqueueRequest fails with code 2.
         */
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
            EventBus.getDefault().post(new BaseEvent(2, null));
            mChannelHandlerContext = ctx;
            prepareRequestQueue();
        }

        @Override
        protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object o) throws Exception {

        }

        /**
         * Overriding channelRead skips SimpleChannelInboundHandler's dispatch to channelRead0 and
         * its automatic release. The buffer therefore stays valid while it crosses to the decode
         * thread, where handleResponse releases it. what=1 is the only code handleMessage acts on.
         */
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            logger.e("channelRead");
            Message message = mDataDecoder.obtainMessage();
            message.obj = msg;
            message.what = 1;
            mDataDecoder.sendMessage(message);
        }

        /**
         * A closed channel fails every registered listener and announces the loss; nothing here
         * reconnects.
         */
        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            Log.w("TAG", "channelInactive");
            releaseResponseCallback();
            EventBus.getDefault().post(new BaseEvent(1, null));
        }

        /**
         * Each idle state is handled like channelInactive, but the channel itself is not closed
         * here, so later reads can still arrive.
         */
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            super.userEventTriggered(ctx, evt);
            Log.w("TAG", "userEventTriggered");
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent e = (IdleStateEvent) evt;

                // 任一空闲状态都视为连接断开
                switch (e.state()) {
                    case READER_IDLE:
                        releaseResponseCallback();
                        EventBus.getDefault().post(new BaseEvent(1, null));
                        break;
                    case WRITER_IDLE:
                        releaseResponseCallback();
                        EventBus.getDefault().post(new BaseEvent(1, null));
                        break;
                    case ALL_IDLE:
                        releaseResponseCallback();
                        EventBus.getDefault().post(new BaseEvent(1, null));
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * super passes the exception to the next handler in the pipeline; nothing here closes the
         * channel or fails listeners.
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            super.exceptionCaught(ctx, cause);
            Log.w("TAG", "exceptionCaughtexceptionCaughtexceptionCaughtexceptionCaught");

        }
    }

    /**
     * Decodes on the data-decode thread, and all reassembly state below is touched only from
     * handleMessage there. Each frame starts with a 16-byte header of four ints: type, body
     * length, body offset and total. Text bodies follow the header directly. Type 68 bodies start
     * with a 20-byte file header and type 132 bodies with a 16-byte one, both counted in the body
     * length.
     */
    private class DataDecodeHandler extends Handler {

        /**
         * Holds bytes received past the end of the last message, or a fragment too short to parse;
         * they are prepended to the next read.
         */
        private byte[] mStickDataPackageBytes;// 用于粘包的数据
        /**
         * A message whose header promised more body than has arrived; while it is set, the next
         * read is appended to it instead of being parsed as a new frame.
         */
        private volatile MessageBean mTempReceiveMessageBean;

        public DataDecodeHandler(Looper looper) {
            super(looper);
        }

        /**
         * Either continues the pending message or parses a new frame from leftover plus new bytes,
         * then dispatches, keeps or drops the result, and loops while a full header remains in the
         * leftover. Example: a text header declaring 100 body bytes arrives with 60, so the
         * message becomes pending. A 50-byte read then appends 40, leaves 10 bytes as leftover and
         * dispatches.
         */
        private void handleResponse(Object msg) {
            ByteBuf byteBuf = (ByteBuf) msg;
            int readableBytes = byteBuf.readableBytes();
            MessageBean receiveMessageBean;
            Log.i("TAG", "接受到的数据大小:" + readableBytes);
            if (readableBytes >= 0) {
                // While a message is pending, new bytes extend it first, and the handleStick
                // helpers turn any surplus into leftover.
                if (mTempReceiveMessageBean != null) {
                    //第二次收到的消息是文件
                    if (mTempReceiveMessageBean.getHeader().getMessageType() == 68
                            || mTempReceiveMessageBean.getHeader().getMessageType() == 132) {
                        handleStickPackageIfNeed(mTempReceiveMessageBean, byteBuf);
                        receiveMessageBean = mTempReceiveMessageBean;
                        mTempReceiveMessageBean = null;
                        //第二次收到的消息是文字
                    } else {
                        Log.i("TAG", "tempReceive不为空,消息类型为文字");
                        handleStickPackageTextIfNeed(mTempReceiveMessageBean, byteBuf);
                        receiveMessageBean = mTempReceiveMessageBean;
                        mTempReceiveMessageBean = null;

                    }
                    // Released here because channelRead bypassed Netty's automatic release.
                    byteBuf.release();//手动释放
                } else {
                    byte[] values = new byte[byteBuf.readableBytes()];
                    // 从读指针的位置开始取值,不移动读指针
                    byteBuf.getBytes(byteBuf.readerIndex(), values);
                    byteBuf.release();//手动释放
                    // Leftover goes in front: 10 leftover bytes plus a 30-byte read give a 40-byte
                    // candidate, and the leftover field is cleared because those bytes now live in
                    // values.
                    if (mStickDataPackageBytes != null && mStickDataPackageBytes.length > 0) {
                        byte[] tempBytes = new byte[values.length + mStickDataPackageBytes.length];
                        System.arraycopy(mStickDataPackageBytes, 0, tempBytes, 0, mStickDataPackageBytes.length);
                        System.arraycopy(values, 0, tempBytes, mStickDataPackageBytes.length, values.length);
                        mStickDataPackageBytes = null;
                        values = tempBytes;
                    }
                    if (values.length < 16) {
                        // 包头不完整,等待后续数据
                        mStickDataPackageBytes = values;
                        return;
                    }
                    //解析消息
                    int messageType = ByteConvertUtils.bytesToInt(values, 0);
                    int messageBodyLength = ByteConvertUtils.bytesToInt(values, 4);
                    int messageBodyOffset = ByteConvertUtils.bytesToInt(values, 8);
                    int messageTotal = ByteConvertUtils.bytesToInt(values, 12);
                    // Discards this frame together with all leftover bytes, and parsing resumes
                    // with the next read.
                    if (messageBodyLength < 0
                            || ((messageType == 68 || messageType == 132) && messageBodyLength < 16)) {
                        mStickDataPackageBytes = null;
                        logger.e("err:messageBodyLength:" + messageBodyLength);
                        return;
                    }
                    //第一次收到的消息是文件
                    if (messageType == 68) {
                        byte[] fileMegBody;
                        if (values.length - 16 > messageBodyLength) {
                            fileMegBody = new byte[16 + messageBodyLength];
                            mStickDataPackageBytes = new byte[values.length - 16 - messageBodyLength];
                            System.arraycopy(values, 0, fileMegBody, 0, fileMegBody.length);
                            System.arraycopy(values, 16 + messageBodyLength, mStickDataPackageBytes, 0, mStickDataPackageBytes.length);
                        } else {
                            fileMegBody = values;
                        }
                        // 36 is the 16-byte frame header plus the 20-byte file header; a shorter
                        // frame is kept whole as leftover and parsed again with the next read.
                        if (fileMegBody.length < 36) {
                            mStickDataPackageBytes = fileMegBody;
                            return;
                        }
                        int UID = ByteConvertUtils.bytesToInt(fileMegBody, 16);
                        int MID = ByteConvertUtils.bytesToInt(fileMegBody, 20);
                        int SID = ByteConvertUtils.bytesToInt(fileMegBody, 24);
                        int Index = ByteConvertUtils.bytesToInt(fileMegBody, 28);
                        int Type = ByteConvertUtils.bytesToInt(fileMegBody, 32);
                        byte[] fileData = new byte[fileMegBody.length - 36];
                        System.arraycopy(fileMegBody, 36, fileData, 0, fileData.length);
                        receiveMessageBean = new MessageBean();
                        receiveMessageBean.setHeader(new MessageBean.MessageHeader(messageType, messageBodyLength, messageBodyOffset, messageTotal));
                        receiveMessageBean.setFileHeader(new MessageBean.FileHeader(UID, MID, SID, Index, Type));
                        receiveMessageBean.setFileData(fileData);
                    } else if (messageType == 132) {
                        byte[] fileMegBody;
                        if (values.length - 16 > messageBodyLength) {
                            fileMegBody = new byte[16 + messageBodyLength];
                            mStickDataPackageBytes = new byte[values.length - 16 - messageBodyLength];
                            System.arraycopy(values, 0, fileMegBody, 0, fileMegBody.length);
                            System.arraycopy(values, 16 + messageBodyLength, mStickDataPackageBytes, 0, mStickDataPackageBytes.length);
                        } else {
                            fileMegBody = values;
                        }
                        if (fileMegBody.length < 32) {
                            mStickDataPackageBytes = fileMegBody;
                            return;
                        }
                        int sendUID = ByteConvertUtils.bytesToInt(fileMegBody, 16);
                        int receiveUID = ByteConvertUtils.bytesToInt(fileMegBody, 20);
                        int Type = ByteConvertUtils.bytesToInt(fileMegBody, 24);
                        int Index = ByteConvertUtils.bytesToInt(fileMegBody, 28);
                        byte[] fileData = new byte[fileMegBody.length - 32];
                        System.arraycopy(fileMegBody, 32, fileData, 0, fileData.length);
                        receiveMessageBean = new MessageBean();
                        receiveMessageBean.setHeader(new MessageBean.MessageHeader(messageType, messageBodyLength, messageBodyOffset, messageTotal));
                        receiveMessageBean.setFileHeader(new MessageBean.FileHeader(Index, Type, sendUID, receiveUID));
                        receiveMessageBean.setFileData(fileData);
                        //第一次收到的消息是文字
                    } else {
                        // Text frames keep only the body, without the header; surplus past the
                        // declared length is split into leftover the same way as for files.
                        byte[] byteMessageBody;
                        if (values.length - 16 > messageBodyLength) {
                            // 发生粘包
                            byteMessageBody = new byte[messageBodyLength];
                            mStickDataPackageBytes = new byte[values.length - 16 - messageBodyLength];
                            System.arraycopy(values, 16, byteMessageBody, 0, byteMessageBody.length);
                            System.arraycopy(values, 16 + messageBodyLength, mStickDataPackageBytes, 0, mStickDataPackageBytes.length);
                        } else {
                            byteMessageBody = new byte[values.length - 16];
                            System.arraycopy(values, 16, byteMessageBody, 0, byteMessageBody.length);
                        }
                        receiveMessageBean = new MessageBean();
                        receiveMessageBean.setHeader(new MessageBean.MessageHeader(messageType, messageBodyLength, messageBodyOffset, messageTotal));
                        receiveMessageBean.setByteMessageBody(byteMessageBody);
                    }
                }
                // A negative type resets both buffers and drops the message without dispatch.
                if (receiveMessageBean.getHeader().getMessageType() < 0) {
                    mTempReceiveMessageBean = null;
                    mStickDataPackageBytes = null;
                    logger.e("err:releaseResponseCallback:" + receiveMessageBean.getHeader().getMessageType());
                } else if (receiveMessageBean.getHeader().getMessageType() == 68) {//下载文件
                    if (checkIfDispatchFileMessage(receiveMessageBean)) {
                        mTempReceiveMessageBean = null;
                        dispatchResult(receiveMessageBean);
                    }
                } else if (receiveMessageBean.getHeader().getMessageType() == 132) {
                    if (checkIfDispatchChatFileMessage(receiveMessageBean)) {
                        mTempReceiveMessageBean = null;
                        dispatchResult(receiveMessageBean);
                    }
                } else if (checkIfDispatch(receiveMessageBean)) {
                    mTempReceiveMessageBean = null;
                    dispatchResult(receiveMessageBean);
                }
                // 同一次读取中还有下一个包: 立即解析, 不等下一次读取
                if (mTempReceiveMessageBean == null && mStickDataPackageBytes != null
                        && mStickDataPackageBytes.length >= 16) {
                    // The empty buffer adds no bytes, so the recursive call parses the leftover
                    // alone; a leftover under 16 bytes waits for the next read instead.
                    handleResponse(Unpooled.EMPTY_BUFFER);
                }

            } else {
                Log.i("TAG", "<0");
            }
        }


        // 检测接收的数据是否需要记录到mStickDataPackageBytes(当前数据包有问题)
        private void handleStickPackageIfNeed(MessageBean messageBean, ByteBuf byteBuf) {

            // Takes only as many bytes as the pending file still lacks. Example: type 68 with body
            // length 1020 and 564 data bytes lacks 436. A 500-byte read appends 436 and stores the
            // other 64 as leftover, while a 300-byte read is appended whole.
            int bodyLen = messageBean.getHeader().getMessageBodyLength()
                    - (messageBean.getHeader().getMessageType() == 132 ? 16 : 20);
            int messageLen = messageBean.getFileData().length;
            int needSaveLen = bodyLen - messageLen;
            int byteBufLen = byteBuf.readableBytes();
            if (needSaveLen >= byteBufLen) {
                byte[] temp = new byte[byteBufLen];
                byteBuf.getBytes(byteBuf.readerIndex(), temp);
                messageBean.appendFileBody(temp);
            } else {
                byte[] temp = new byte[needSaveLen];
                byteBuf.getBytes(byteBuf.readerIndex(), temp);
                messageBean.appendFileBody(temp);
                mStickDataPackageBytes = new byte[byteBufLen - temp.length];
                byteBuf.getBytes(byteBuf.readerIndex() + temp.length, mStickDataPackageBytes);
            }
        }

        // 检测是否发生粘包
        private void checkStickPackage() {
            // Parses the leftover as one standalone frame and dispatches it only when its body or
            // file data length matches the header exactly, clearing the leftover then; otherwise
            // the bytes stay. It needs more than 16 bytes and a declared body length no larger
            // than the whole leftover.
            if (mStickDataPackageBytes != null && mStickDataPackageBytes.length > 16) {
                byte[] values = mStickDataPackageBytes;

                int messageType = ByteConvertUtils.bytesToInt(values, 0);
                int messageBodyLength = ByteConvertUtils.bytesToInt(values, 4);
                int messageBodyOffset = ByteConvertUtils.bytesToInt(values, 8);
                int messageTotal = ByteConvertUtils.bytesToInt(values, 12);
                // 包完整,可以解析
                byte[] byteMessageBody;
                if (messageBodyLength <= values.length) {
                    if (messageType == 68) {
                        if (values.length < 36) {
                            return;
                        }
                        int UID = ByteConvertUtils.bytesToInt(values, 16);
                        int MID = ByteConvertUtils.bytesToInt(values, 20);
                        int SID = ByteConvertUtils.bytesToInt(values, 24);
                        int Index = ByteConvertUtils.bytesToInt(values, 28);
                        int Type = ByteConvertUtils.bytesToInt(values, 32);
                        byte[] fileData = new byte[values.length - 36];
                        System.arraycopy(values, 36, fileData, 0, fileData.length);
                        MessageBean receiveMessageBean = new MessageBean();
                        receiveMessageBean.setHeader(new MessageBean.MessageHeader(messageType, messageBodyLength, messageBodyOffset, messageTotal));
                        receiveMessageBean.setFileHeader(new MessageBean.FileHeader(UID, MID, SID, Index, Type));
                        receiveMessageBean.setFileData(fileData);
                        if (messageBodyLength - 20 == receiveMessageBean.getFileData().length) {
                            mStickDataPackageBytes = null;
                            dispatchResult(receiveMessageBean);
                        }
                    } else {
                        // More bytes than the declared body yield an empty body, which then
                        // matches only a declared length of zero.
                        if (values.length - 16 > messageBodyLength) {
                            //异常
                            byteMessageBody = new byte[0];
                        } else {
                            byteMessageBody = new byte[values.length - 16];
                            System.arraycopy(values, 16, byteMessageBody, 0, byteMessageBody.length);
                        }
                        MessageBean receiveMessageBean = new MessageBean();
                        receiveMessageBean.setHeader(new MessageBean.MessageHeader(messageType, messageBodyLength, messageBodyOffset, messageTotal));
                        receiveMessageBean.setByteMessageBody(byteMessageBody);
                        if (messageBodyLength == receiveMessageBean.getBodyActualLength()) {
                            // 清除mStickDataPackage
                            mStickDataPackageBytes = null;
                            dispatchResult(receiveMessageBean);
                        }
                    }
                }
            }
        }

        private void handleStickPackageTextIfNeed(MessageBean messageBean, ByteBuf byteBuf) {
            // Text counterpart of handleStickPackageIfNeed: the missing count is body length minus
            // the bytes already held, with no file header to subtract. Example: 100 declared and
            // 60 held, then a 50-byte read appends 40 and keeps 10 as leftover.
            int bodyLen = messageBean.getHeader().getMessageBodyLength();
            int messageLen = messageBean.getBodyActualLength();
            int needSaveLen = bodyLen - messageLen;
            int byteBufLen = byteBuf.readableBytes();
            if (needSaveLen >= byteBufLen) {
                byte[] temp = new byte[byteBufLen];
                byteBuf.getBytes(byteBuf.readerIndex(), temp);
                messageBean.appendBody(temp);
            } else {
                byte[] temp = new byte[needSaveLen];
                byteBuf.getBytes(byteBuf.readerIndex(), temp);
                messageBean.appendBody(temp);
                mStickDataPackageBytes = new byte[byteBufLen - temp.length];
                byteBuf.getBytes(byteBuf.readerIndex() + temp.length, mStickDataPackageBytes);
            }
        }

        /**
         * Three-way check, the same shape as the file variants: fewer bytes than declared makes
         * the message pending, an exact match allows dispatch, and more than declared drops it and
         * clears any pending message.
         */
        private boolean checkIfDispatch(MessageBean message) {
            boolean r = false;

            int messageBodyLen = message.getHeader().getMessageBodyLength();
            int messageLen = message.getBodyActualLength();

            if (messageBodyLen > messageLen) { // 需要继续检测下一个包
                mTempReceiveMessageBean = message;
            } else if (messageBodyLen == messageLen) {
                r = true;
            } else if (messageBodyLen < messageLen) {//意味着出现了异常 receiveMessage丢弃
                mTempReceiveMessageBean = null;
            }
            return r;
        }

        // 检测是否已经包含完整的 图片 文件数据, 可以进行分发
        private boolean checkIfDispatchChatFileMessage(MessageBean message) {
            boolean r = false;

            // Chat file data excludes the 16-byte file header that the body length counts.
            int messageBodyLen = message.getHeader().getMessageBodyLength() - 16;
            int messageLen = message.getFileData().length;

            if (messageBodyLen > messageLen) { // 需要继续检测下一个包
                mTempReceiveMessageBean = message;
            } else if (messageBodyLen == messageLen) {
                r = true;
            } else if (messageBodyLen < messageLen) { // receiveMessage丢弃
                mTempReceiveMessageBean = null;
            }
            return r;
        }

        // 检测是否已经包含完整的 文件数据, 可以进行分发
        private boolean checkIfDispatchFileMessage(MessageBean message) {
            boolean r = false;

            // Download data excludes the 20-byte file header that the body length counts.
            int messageBodyLen = message.getHeader().getMessageBodyLength() - 20;
            int messageLen = message.getFileData().length;

            if (messageBodyLen > messageLen) { // 需要继续检测下一个包
                mTempReceiveMessageBean = message;
            } else if (messageBodyLen == messageLen) {
                r = true;
            } else if (messageBodyLen < messageLen) { // receiveMessage丢弃
                mTempReceiveMessageBean = null;
            }
            return r;
        }

        /**
         * Looks up the listener on the decode thread, then delivers. Type 68 and 132 file packets
         * call back directly on the decode thread; upload replies and all text replies are posted
         * to the main thread.
         */
        private void dispatchResult(MessageBean messageBean) {
            IResponse responseListener = findResponseListener(messageBean);
            if (messageBean.getHeader().getMessageType() == 68) {
                dispatchLoadFileResult(responseListener, messageBean);
            } else if (messageBean.getHeader().getMessageType() == 132) {
                dispatchLoadFileResult(responseListener, messageBean);
            } else if (messageBean.getHeader().getMessageType() == Constants.CMD.UPLOAD_FILE + 1) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchUploadFileResult(responseListener, messageBean);
                    }
                });
            } else {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchTextResult(responseListener, messageBean);
                    }
                });
            }
        }

        //根据类型匹配分发
        private IResponse findResponseListener(MessageBean messageBean) {
            // Types 5, 64, 51, 3, 132, 11 and 9 read their listener without removing it, so it
            // keeps receiving later replies of that type. Type 68 uses the media map by file Type.
            // Any other reply removes its listener after one use. Only that last branch clears a
            // deadline, so the other branches leave theirs to expire in timerImpl.
            IResponse responseListener;
            if (messageBean.getHeader().getMessageType() == 5) {
                responseListener = mResponseListener.get(5);
            } else if (messageBean.getHeader().getMessageType() == 64 ||
                    messageBean.getHeader().getMessageType() == 51 ||
                    messageBean.getHeader().getMessageType() == 3 ||
                    messageBean.getHeader().getMessageType() == 132 ||
                    messageBean.getHeader().getMessageType() == 11) {
                responseListener = mResponseListener.get(messageBean.getHeader().getMessageType());
            }
            //下载图片的监听器
            else if (messageBean.getHeader().getMessageType() == 68) {
                responseListener = mMediaResponseListener.get(messageBean.getFileHeader().getType());
            } else if (messageBean.getHeader().getMessageType() == 9) {
                responseListener = mResponseListener.get(9);
            } else {//自动移除监听器
                // A reply answers the request of the type before it, so that request's timeout
                // check ends here.
                mCallbackCheck.remove(messageBean.getHeader().getMessageType() - 1);
                responseListener = mResponseListener.remove(messageBean.getHeader().getMessageType());
            }
            return responseListener;
        }

        //收到的回复
        private void dispatchTextResult(IResponse responseListener, MessageBean messageBean) {
            // Decoded with the platform default charset. The body and file header are cleared
            // before the callback, which receives only the string.
            String responseJsonString = new String(messageBean.getByteMessageBody(), 0, messageBean.getByteMessageBody().length);
            messageBean.setByteMessageBody(null);
            messageBean.setFileHeader(null);
            messageBean.setByteMessageBody(null);

            if (responseListener != null) {
                Log.d("TAG", "receive:" + responseJsonString);
                responseListener.onSuccess(responseJsonString);
            }
        }

        private void dispatchUploadFileResult(IResponse responseListener, MessageBean messageBean) {

            // Upload reply bodies start with five ints, UID, MID, SID, Index and Type, in 20
            // bytes, followed by text. Example: a 26-byte body gives that file header plus a
            // string decoded from the last 6 bytes. A body under 20 bytes is logged and no
            // callback runs.
            byte[] bodyData = messageBean.getByteMessageBody();
            if (bodyData == null || bodyData.length < 20) {
                logger.e("err:upload file result length");
                return;
            }
            int UID = ByteConvertUtils.bytesToInt(bodyData, 0);
            int MID = ByteConvertUtils.bytesToInt(bodyData, 4);
            int SID = ByteConvertUtils.bytesToInt(bodyData, 8);
            int Index = ByteConvertUtils.bytesToInt(bodyData, 12);
            int Type = ByteConvertUtils.bytesToInt(bodyData, 16);
            String actualMessageBody = "";
            if (bodyData.length > 20) {
                actualMessageBody = new String(bodyData, 20, bodyData.length - 20);
            }
            messageBean.setByteMessageBody(null);
            messageBean.setBody(actualMessageBody);
            MessageBean.FileHeader fileHeader = new MessageBean.FileHeader(UID, MID, SID, Index, Type);
            messageBean.setFileHeader(fileHeader);

            if (responseListener != null) {
                responseListener.onSuccess(messageBean);
            }
        }

        //收到的回复是图片的数据包
        private void dispatchLoadFileResult(IResponse responseListener, MessageBean messageBean) {
            // Passes the bean unchanged on the decode thread, not through mUiHandler.
            if (responseListener != null) {
                responseListener.onSuccess(messageBean);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what=1, the code channelRead uses, is decoded; other codes are ignored.
            if (msg.what == 1) {
                handleResponse(msg.obj);
            }
        }
    }
}
