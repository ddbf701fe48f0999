// The project's stand-in backend: the IM push socket (TCP, UTF-8, one JSON object per line). A connection joins
// with a login token and then gets that user's pushes (chat, voice-match events); it relays chat frames.
package com.dalvevio.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ImServer implements Store.Pusher {

    private final Store store;
    private final ServerSocket server;
    private final Map<Long, Set<Conn>> joined = new ConcurrentHashMap<>();
    private final Set<Conn> all = new CopyOnWriteArraySet<>();

    ImServer(Store store, int port) throws IOException {
        this.store = store;
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        StubServer.daemon("im-accept", this::accept).start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Conn c = new Conn(server.accept());
                all.add(c);
                StubServer.daemon("im-conn", c).start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void push(long userId, String frame) {
        for (Conn c : joined.getOrDefault(userId, Set.of())) {
            c.send(frame);
        }
    }

    /** Drops every connection (used when the state is reset). */
    void closeAll() {
        for (Conn c : all) {
            c.close();
        }
    }

    private final class Conn implements Runnable {
        final Socket socket;
        final Writer out;
        // Writes go through one thread per connection, so a slow reader never holds up the state.
        final ExecutorService writer = Executors.newSingleThreadExecutor(r -> StubServer.daemon("im-write", r));
        volatile long userId;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        handle(line);
                    }
                }
            } catch (IOException ignored) {
                // the peer went away
            } finally {
                close();
            }
        }

        private void handle(String line) {
            JsonObject frame;
            try {
                frame = JsonParser.parseString(line).getAsJsonObject();
            } catch (RuntimeException e) {
                error("消息格式错误");
                return;
            }
            String cmd = Store.str(frame, "cmd");
            if ("join".equals(cmd)) {
                Long id = store.userOf(Store.str(frame, "token"));
                leave();
                if (id == null) {
                    error("登录已失效，请重新登录");
                    writer.execute(this::close);
                    return;
                }
                userId = id;
                joined.computeIfAbsent(id, k -> new CopyOnWriteArraySet<>()).add(this);
                store.online(id, true);
                send(store.gson.toJson(Store.map("cmd", "joined", "userId", id)));
            } else if ("leave".equals(cmd)) {
                leave();
            } else if ("ping".equals(cmd)) {
                send("{\"cmd\":\"pong\"}");
            } else if ("chat".equals(cmd)) {
                if (userId == 0) {
                    error("请先加入房间");
                    return;
                }
                try {
                    store.chat(userId, frame);
                } catch (Store.ApiError e) {
                    error(e.getMessage());
                }
            } else {
                error("未知指令");
            }
        }

        private void leave() {
            long id = userId;
            userId = 0;
            Set<Conn> set = id == 0 ? null : joined.get(id);
            if (set != null && set.remove(this) && set.isEmpty()) {
                store.online(id, false);
            }
        }

        private void error(String msg) {
            send(store.gson.toJson(Store.map("cmd", "error", "msg", msg)));
        }

        void send(String frame) {
            try {
                writer.execute(() -> {
                    try {
                        out.write(frame);
                        out.write('\n');
                        out.flush();
                    } catch (IOException e) {
                        close();
                    }
                });
            } catch (java.util.concurrent.RejectedExecutionException ignored) {
                // closed
            }
        }

        void close() {
            leave();
            all.remove(this);
            writer.shutdown();
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
