// Stand-in for the app's own server, which cannot be had: a small working replacement written from the
// app's side of the protocol (one TCP connection per app, 16-byte header of four big-endian ints
// type/bodyLength/bodyOffset/total, then the body; a text reply has the request's type + 1 and a JSON
// body). It keeps what the app sends in Store, answers from it, and pushes to the users a change is for.
// It binds to this machine only (127.0.0.1).
package memo.server;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonObject;

public class MemoServer {

    /** One frame as read from or written to the socket. */
    public static class Frame {
        public final int type, bodyLength, offset, total;
        public final byte[] body;

        Frame(int type, int bodyLength, int offset, int total, byte[] body) {
            this.type = type;
            this.bodyLength = bodyLength;
            this.offset = offset;
            this.total = total;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One connected app. */
    public class Conn {
        final Socket socket;
        final OutputStream out;
        public volatile String uid;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public synchronized void send(int type, byte[] body, int offset, int total) {
            ByteBuffer b = ByteBuffer.allocate(16 + body.length);
            b.putInt(type).putInt(body.length).putInt(offset).putInt(total).put(body);
            write(b.array());
        }

        /** Writes raw bytes to the app as they are (one or more frames, or part of one). */
        public synchronized void write(byte[] bytes) {
            try {
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        public void sendJson(int type, JsonObject json) {
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            log("-> " + (uid == null ? "?" : uid) + " type " + type + " " + json);
            send(type, body, 0, body.length);
        }

        /** The text reply to a request: type + 1. */
        public void reply(Frame request, JsonObject json) {
            sendJson(request.type + 1, json);
        }

        /**
         * Ties this connection to a user; the user's other connection, if any, stays open but gets no
         * more pushes. A new tie sends what is pending for the user.
         */
        public void bind(String uid) {
            if (this.uid != null && !this.uid.equals(uid)) online.remove(this.uid, this);
            Conn old = online.put(uid, this);
            if (old != null && old != this) old.uid = null;
            this.uid = uid;
            if (old != this) Pushes.flush(MemoServer.this, uid);
        }

        public void unbind() {
            if (uid != null) online.remove(uid, this);
            uid = null;
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (uid != null) online.remove(uid, this);
            conns.remove(this);
        }
    }

    /** A command handler: answers one request type. */
    public interface Command {
        void handle(MemoServer server, Conn conn, Frame frame) throws Exception;
    }

    final Store store;
    final Map<Integer, Command> commands = new ConcurrentHashMap<>();
    final Map<String, Conn> online = new ConcurrentHashMap<>();
    final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final int port;
    private ServerSocket serverSocket;
    public volatile boolean quiet;

    public MemoServer(int port, File dataDir) {
        this.port = port;
        this.store = Store.load(dataDir);
        Commands.register(this);
        Pushes.register(this);
        Accounts.register(this);
        Social.register(this);
        Memos.register(this);
        Members.register(this);
        Comments.register(this);
        Chat.register(this);
        Files.register(this);
    }

    public Store store() {
        return store;
    }

    public void on(int type, Command command) {
        commands.put(type, command);
    }

    /** The connection a user is online with, or null. */
    public Conn online(String uid) {
        return uid == null ? null : online.get(uid);
    }

    /** Sends a JSON push to a user if connected; returns whether it went out. */
    public boolean push(String uid, int type, JsonObject json) {
        Conn c = online(uid);
        if (c == null) return false;
        c.sendJson(type, json);
        return true;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public MemoServer start() throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    s.setTcpNoDelay(true);
                    Conn c = new Conn(s);
                    conns.add(c);
                    Thread r = new Thread(() -> serve(c), "memo-server-conn");
                    r.setDaemon(true);
                    r.start();
                } catch (IOException e) {
                    break;
                }
            }
        }, "memo-server");
        t.setDaemon(true);
        t.start();
        log("memo server stand-in listening on 127.0.0.1:" + getPort());
        return this;
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) c.close();
    }

    private void serve(Conn c) {
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            while (true) {
                int type = in.readInt();
                int length = in.readInt();
                int offset = in.readInt();
                int total = in.readInt();
                byte[] body = new byte[Math.max(0, length)];
                in.readFully(body);
                Frame f = new Frame(type, length, offset, total, body);
                Command command = commands.get(type);
                if (command == null) {
                    log("<- type " + type + " (no handler) " + (length < 200 ? f.text() : length + " bytes"));
                    continue;
                }
                try {
                    synchronized (store) {
                        command.handle(this, c, f);
                        store.save();
                    }
                } catch (Exception e) {
                    log("error in type " + type + ": " + e);
                    e.printStackTrace();
                }
            }
        } catch (EOFException e) {
            // the app closed the connection
        } catch (IOException e) {
            // reset
        } finally {
            c.close();
        }
    }

    /** Posts a system announcement to every user (now if online, else when they next come online). */
    public void announce(String title, String content) {
        synchronized (store) {
            JsonObject a = Json.obj("IsRead", "0", "SIID", store.newId(), "Title", title,
                    "Content", content, "Time", Store.now());
            store.announcements.add(a);
            store.save();
            for (String uid : online.keySet()) push(uid, 5, Pushes.batch("Announcement", a));
        }
    }

    public void log(String line) {
        if (!quiet) System.out.println("[server] " + line);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("port", args.length > 0 ? args[0] : "8123"));
        File data = new File(System.getProperty("data", "run/server"));
        MemoServer server = new MemoServer(port, data).start();
        // Console: "announce <title>|<content>" posts a system announcement.
        Thread console = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.startsWith("announce ")) {
                        String[] p = line.substring(9).split("\\|", 2);
                        server.announce(p[0].trim(), p.length > 1 ? p[1].trim() : "");
                    }
                }
            } catch (IOException ignored) {
            }
        }, "memo-server-console");
        console.setDaemon(true);
        console.start();
        Thread.currentThread().join();
    }
}
