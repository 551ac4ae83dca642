package com.lanletix.memo.net;

import com.lanletix.memo.constants.Config;
import com.lanletix.memo.event.BaseEvent;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.FixedRecvByteBufAllocator;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds one TCP connection to the server for as long as it lives. Raw ByteBufs go to the given
 * handler (SocketManager reassembles frames itself). A connect that fails is reported like a
 * closed connection: BaseEvent(1).
 */
public class SocketThread extends Thread {

    /**
     * The heartbeat is written, and answered, every 4 minutes. Nothing read or written for 5
     * minutes means the connection is dead; SocketManager's handler reports it as BaseEvent(1).
     */
    private static final int READER_IDLE_SECONDS = 5 * 60;
    private static final int WRITER_IDLE_SECONDS = 5 * 60;

    private final ChannelHandler mHandler;
    private volatile Channel mChannel;

    public SocketThread(ChannelHandler handler) {
        super("socket-thread");
        mHandler = handler;
    }

    @Override
    public void run() {
        EventLoopGroup group = new NioEventLoopGroup(1);
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(group)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .option(ChannelOption.SO_KEEPALIVE, true)
                    // a read holds up to 128 KB, so a whole file frame usually arrives in one read
                    .option(ChannelOption.RCVBUF_ALLOCATOR, new FixedRecvByteBufAllocator(128 * 1024))
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            // known before channelActive, so a close() it causes finds the channel
                            mChannel = ch;
                            ch.pipeline().addLast(
                                    new IdleStateHandler(READER_IDLE_SECONDS, WRITER_IDLE_SECONDS, 0),
                                    mHandler);
                        }
                    });
            ChannelFuture future = bootstrap.connect(Config.HOST, Config.PORT).sync();
            mChannel = future.channel();
            // Blocks until the connection closes.
            future.channel().closeFuture().sync();
        } catch (Exception e) {
            // The channel never became active, so no channelInactive follows: report it here.
            EventBus.getDefault().post(new BaseEvent(1, null));
        } finally {
            group.shutdownGracefully();
        }
    }

    /**
     * Closes the connection on purpose (SocketManager.stop): the handler is taken off first, so the
     * close is not reported as a lost connection.
     */
    public void close() {
        Channel channel = mChannel;
        if (channel != null) {
            try {
                channel.pipeline().remove(mHandler);
            } catch (RuntimeException ignored) {
            }
            channel.close();
        }
    }
}
