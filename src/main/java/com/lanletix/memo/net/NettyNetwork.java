/*
 * Writes each request to one Netty channel as a frame of header bytes followed by body bytes.
 * performRequest picks the file or text path from the message's isFile flag. Both paths build the
 * header with ByteConvertUtils.getSignalData from type, body length, offset and total, then copy
 * header and body into one buffer and write it. The file path also posts FileSendEvent.Success
 * once the write is issued.
 */
package com.lanletix.memo.net;

import com.lanletix.memo.event.FileSendEvent;
import com.lanletix.memo.modle.entity.MessageBean;
import com.lanletix.memo.tools.ByteConvertUtils;
import com.lanletix.memo.tools.Logger;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

import org.greenrobot.eventbus.EventBus;

public class NettyNetwork implements Network {

    /**
     * Fixed at construction. When it is null, performRequest drops every request without any
     * callback.
     */
    private ChannelHandlerContext mChannelHandlerContext;

    private Logger logger = Logger.getLogger(getClass());


    public NettyNetwork(ChannelHandlerContext channelHandlerContext) {
        mChannelHandlerContext = channelHandlerContext;
    }

    @Override
    public void performRequest(Request request) {
        if (getChannelHandlerContext() != null) {
            if (request.getMessage().getIsFile()) {
                sendFileData(request);
            } else {
                sendNormalData(request);
            }
        }
    }

    private void sendNormalData(Request request) {
        // The text path sends the byte body; the file path below sends getFileData instead.
        byte[] bodyBytes = request.getMessage().getByteMessageBody();
        MessageBean.MessageHeader header = request.getMessage().getHeader();
        logger.e("sendNormalData bodyLength:" + bodyBytes.length
                + "header" + header.getMessageType() + "messageBodyLength:" + header.getMessageBodyLength());

        byte[] headerBytes = ByteConvertUtils.getSignalData(header.getMessageType(),
                header.getMessageBodyLength(),
                header.getMessageBodyOffset(), header.getMessageTotal());
        // copiedBuffer joins both arrays, header first, into a new buffer, so later changes to
        // either array do not reach the channel.
        ByteBuf buf = Unpooled.copiedBuffer(headerBytes, bodyBytes);
        mChannelHandlerContext.writeAndFlush(buf);
    }

    private void sendFileData(Request request) {
        MessageBean.MessageHeader header = request.getMessage().getHeader();
        byte[] bodyBytes = request.getMessage().getFileData();
        byte[] headerBytes = ByteConvertUtils.getSignalData(header.getMessageType(),
                header.getMessageBodyLength(), header.getMessageBodyOffset(),
                header.getMessageTotal());

        logger.e("sendFileData-messageBodyLength:" + header.getMessageBodyLength()
                + "offset:" + header.getMessageBodyOffset() + "-" + header.getMessageTotal());

        ByteBuf buf = Unpooled.copiedBuffer(headerBytes, bodyBytes);
        mChannelHandlerContext.writeAndFlush(buf);

        // Netty's writeAndFlush returns before the bytes are sent, so this event means the chunk
        // was handed to the channel, not delivered.
        EventBus.getDefault().post(FileSendEvent.Success);
    }

    private ChannelHandlerContext getChannelHandlerContext() {
        return mChannelHandlerContext;
    }


}
