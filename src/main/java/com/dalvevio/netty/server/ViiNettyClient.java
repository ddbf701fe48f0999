/*
 * Keeps one socket to the IM server, framed as newline-ended UTF-8 JSON lines. reconnect closes
 * any old connection, starts a new one, and sends {"cmd":"join","token":...} once it is connected.
 * A "joined" reply sets the joined flag. Later "push" frames are mapped to message classes and
 * rebroadcast. The generation counter and the channel identity check keep a superseded connection
 * from writing into the state or delivering frames.
 */
package com.dalvevio.netty.server;

import android.util.Log;

import com.dalvevio.library.util.ConstantUtil;
import com.dalvevio.login.DalvevioLogin;
import com.dalvevio.netty.client.bean.AudioMatchStartMessage;
import com.dalvevio.netty.client.bean.AudioMatchStopMessage;
import com.dalvevio.netty.client.bean.AudioMatchSuccessMessage;
import com.dalvevio.netty.client.bean.BaseMessage;
import com.dalvevio.netty.client.bean.ChatMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * IM connection: one JSON object per line. After connecting it joins with the login token; the
 * server's pushes become local broadcasts through NettyBroadcastManager.
 */
public class ViiNettyClient {
    private static final String TAG = "ViiNettyClient";
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile ViiNettyClient mInstance;

    private final Gson gson = new Gson();
    /**
     * Created on the first reconnect and reused for later connections. It is never shut down here.
     */
    private EventLoopGroup group;
    private volatile Channel channel;
    /**
     * Set only by a "joined" frame on the current channel. It is cleared by close, by an "error"
     * frame, or when the current channel goes inactive.
     */
    private volatile boolean joined;
    /**
     * Counts connection attempts, so a connect that completes after a newer one (or a room out)
     * is closed instead of used.
     */
    private int generation;

    public static ViiNettyClient getInstance() {
        if (mInstance == null) {
            synchronized (ViiNettyClient.class) {
                if (mInstance == null) {
                    mInstance = new ViiNettyClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * true while the connection is up and the room joined.
     */
    public boolean getConnectStatus() {
        // Reads the volatile field once, so the null check and isActive test the same channel.
        Channel current = channel;
        return current != null && current.isActive() && joined;
    }

    /**
     * Drops the current connection and, when logged in, connects again and joins with the stored
     * token.
     */
    public synchronized void reconnect() {
        // close bumps generation, so a connect still in flight from an earlier call is discarded
        // when it completes.
        close();
        // When logged out, the client stays disconnected after close.
        if (!DalvevioLogin.isLogin()) {
            return;
        }
        final String token = DalvevioLogin.getToken();
        // Captured after close has bumped the counter. For example, if two calls capture 5 and
        // then 6, the first connect completes with 5 != 6 and its channel is closed.
        final int attempt = generation;
        if (group == null) {
            // One daemon event-loop thread, so the client never keeps the process alive on its
            // own.
            group = new NioEventLoopGroup(1, new DefaultThreadFactory("vii-netty", true));
        }
        new Bootstrap().group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Splits input on line breaks, up to 1 MiB per line, and strips the
                        // delimiter. A longer line raises an error that reaches exceptionCaught,
                        // which closes the connection.
                        ch.pipeline().addLast(new LineBasedFrameDecoder(1024 * 1024),
                                new StringDecoder(StandardCharsets.UTF_8),
                                new StringEncoder(StandardCharsets.UTF_8),
                                new FrameHandler());
                    }
                })
                .connect(ConstantUtil.IM_HOST, ConstantUtil.IM_PORT)
                .addListener((ChannelFutureListener) future -> {
                    // A failed connect is only logged. Nothing here retries, so the caller must
                    // call reconnect again.
                    if (!future.isSuccess()) {
                        Log.e(TAG, "connect failed: " + future.cause());
                        return;
                    }
                    // Uses the same lock as reconnect and roomOut, so the generation check and the
                    // channel assignment cannot interleave with close.
                    synchronized (ViiNettyClient.this) {
                        if (attempt != generation) {
                            future.channel().close();
                            return;
                        }
                        channel = future.channel();
                        // The token was read when reconnect was called, not when the connect
                        // completed.
                        JsonObject join = frame("join");
                        join.addProperty("token", token);
                        write(channel, join);
                    }
                });
    }

    /**
     * 退出房间：no more pushes reach this client.
     */
    public synchronized void roomOut() {
        // Bumps generation and sends "leave", so a pending connect is dropped and the current
        // socket is closed.
        close();
    }

    private void close() {
        // Invalidates any connect not yet completed, as traced in reconnect.
        generation++;
        joined = false;
        Channel current = channel;
        // Cleared before closing, so FrameHandler ignores the old socket's remaining frames and
        // its channelInactive leaves joined alone.
        channel = null;
        if (current != null) {
            if (current.isActive()) {
                // Sends "leave" first. The CLOSE listener then closes the socket when that write
                // finishes, whether or not the write succeeded.
                write(current, frame("leave")).addListener(ChannelFutureListener.CLOSE);
            } else {
                current.close();
            }
        }
    }

    private static JsonObject frame(String cmd) {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", cmd);
        return frame;
    }

    private ChannelFuture write(Channel target, JsonObject frame) {
        // Gson's default output has no raw line breaks, so the appended "\n" ends exactly one
        // frame for the server's line framing.
        return target.writeAndFlush(gson.toJson(frame) + "\n");
    }

    /**
     * Maps a push type to an action and message class. "chat" goes to "CMD_ACTION_CHAT", and the
     * three audio types share "CMD_ACTION_AUDIOMATCH", where receivers tell them apart by the
     * message class. Unknown types, including "" from a missing type, are dropped.
     */
    private void dispatch(String type, JsonElement data) {
        String action = "CMD_ACTION_AUDIOMATCH";
        Class<? extends BaseMessage> messageClass;
        if ("chat".equals(type)) {
            action = "CMD_ACTION_CHAT";
            messageClass = ChatMessage.class;
        } else if ("audioMatchSuccess".equals(type)) {
            messageClass = AudioMatchSuccessMessage.class;
        } else if ("audioMatchStart".equals(type)) {
            messageClass = AudioMatchStartMessage.class;
        } else if ("audioMatchStop".equals(type)) {
            messageClass = AudioMatchStopMessage.class;
        } else {
            return;
        }
        // Gson returns null for missing data, and nothing is broadcast then. Malformed data
        // throws, and channelRead0 catches that.
        BaseMessage message = gson.fromJson(data, messageClass);
        if (message != null) {
            NettyBroadcastManager.getInstance().sendMessage(action, message);
        }
    }

    /**
     * Runs on the event-loop thread. It compares each frame's channel with the volatile field, so
     * only the current connection's frames count.
     */
    private class FrameHandler extends SimpleChannelInboundHandler<String> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String line) {
            // Frames of a connection that was dropped or left are ignored.
            if (ctx.channel() != channel || line.trim().isEmpty()) {
                return;
            }
            try {
                // A line that is not a JSON object throws, and the catch below logs it and keeps
                // the connection.
                JsonObject frame = JsonParser.parseString(line).getAsJsonObject();
                JsonElement cmd = frame.get("cmd");
                // A missing or null cmd becomes "", which matches no branch, so the frame is
                // ignored.
                String name = cmd == null || cmd.isJsonNull() ? "" : cmd.getAsString();
                if ("joined".equals(name)) {
                    joined = true;
                } else if ("error".equals(name)) {
                    Log.e(TAG, line);
                    joined = false;
                    // Closing fires channelInactive, which clears joined again for the current
                    // channel.
                    ctx.close();
                } else if ("push".equals(name)) {
                    JsonElement type = frame.get("type");
                    // A missing type becomes "", which dispatch drops.
                    dispatch(type == null || type.isJsonNull() ? "" : type.getAsString(), frame.get("data"));
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "bad frame: " + line);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            // Only the current channel clears joined. An old socket closing after a reconnect
            // cannot mark the new one unjoined.
            if (ctx.channel() == channel) {
                joined = false;
            }
            super.channelInactive(ctx);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            Log.e(TAG, "connection error: " + cause);
            // Closing routes through channelInactive. Nothing here reconnects.
            ctx.close();
        }
    }
}
