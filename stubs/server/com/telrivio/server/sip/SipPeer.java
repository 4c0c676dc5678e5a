/*
 * Stand-in for the app's SIP server and for the users on the other end of its calls and messages. It speaks the
 * line protocol of the Pjsua stand-in (stubs/src/main/java/com/calmevik/dorrerel/sua/Pjsua.java) on 127.0.0.1:
 * REGISTER answers 200 when user id and token match the data file's users, else 401. A call to a user whom the
 * data shows online rings (7) and is answered (9), offline (or unknown) gives 3, busy gives 5; a hang-up on
 * either side ends it (the app gets 10), and the caller pays each begun minute of an answered call at the callee's
 * price (his "goldcoin") from his coins (more.credit). A message to a known user gets status 200 and is kept (404 else).
 * Tests and tries make the peer call the app (callApp, hangUp) or send it a message (sendMessage) and read
 * what arrived (received, registrations, messages).
 */
package com.telrivio.server.sip;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class SipPeer {

    /** A message the peer kept: from, to, the Message-Type header, and the body decoded from Base64. */
    public static class Message {
        public final String from, to, type, body;

        Message(String from, String to, String type, String body) {
            this.from = from;
            this.to = to;
            this.type = type;
            this.body = body;
        }

        @Override
        public String toString() {
            return from + "->" + to + " " + type + " " + body;
        }
    }

    public final JsonObject data;
    /** Every line that reached the peer, as "userid<TAB>line" (userid empty before REGISTER). */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Each REGISTER's result, as "userid code". */
    public final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());
    /** Messages to known users. */
    public final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
    /** Users a test marks busy (a user in a call on the peer is busy too). */
    public final Set<String> busy = Collections.synchronizedSet(new HashSet<String>());
    public volatile long ringDelayMs = 300;
    public volatile long answerDelayMs = 1000;

    private final Map<String, Client> clients = new ConcurrentHashMap<String, Client>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sip-peer-timer");
            t.setDaemon(true);
            return t;
        }
    });
    private ServerSocket server;
    private int seq;

    public SipPeer(JsonObject data) {
        this.data = data;
    }

    /** Starts on a free port of 127.0.0.1 with the users of this data file (e.g. Backend.DEFAULT_DATA). */
    public static SipPeer start(String dataFile) throws IOException {
        return start(JsonParser.parseString(new String(Files.readAllBytes(new File(dataFile).toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject());
    }

    /** Starts on a free port of 127.0.0.1 sharing these data (e.g. a running Backend's data, so its writes count). */
    public static SipPeer start(JsonObject data) throws IOException {
        final SipPeer p = new SipPeer(data);
        p.server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                p.accept();
            }
        }, "sip-peer");
        t.setDaemon(true);
        t.start();
        return p;
    }

    public String getHost() {
        return "127.0.0.1";
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
        }
        for (Client c : clients.values()) {
            c.close();
        }
        timer.shutdownNow();
    }

    public boolean isRegistered(String userid) {
        return clients.containsKey(userid);
    }

    /** The user fromUserid calls the app registered as toUserid; returns the call id, or null if not registered. */
    public String callApp(String toUserid, String fromUserid, String displayName) {
        Client c = clients.get(toUserid);
        if (c == null) {
            return null;
        }
        String id = "p" + (++seq) + "-" + fromUserid;
        c.callId = id;
        c.otherParty = fromUserid;
        c.payer = fromUserid;
        c.payee = toUserid;
        c.send("INCOMING", id, fromUserid, displayName == null ? "" : displayName);
        return id;
    }

    /** The other party hangs up the call of the app registered as userid (the app gets 10). */
    public boolean hangUp(String userid) {
        Client c = clients.get(userid);
        if (c == null || c.callId == null) {
            return false;
        }
        String id = c.callId;
        c.callId = null;
        c.pay();
        c.send("STATE", id, "10");
        return true;
    }

    /** fromUserid sends the app registered as toUserid a message whose body is this JSON. */
    public boolean sendMessage(String fromUserid, String toUserid, String json) {
        Client c = clients.get(toUserid);
        if (c == null) {
            return false;
        }
        c.send("MESSAGE", fromUserid, toUserid, Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)),
                String.valueOf(System.currentTimeMillis() / 1000));
        return true;
    }

    /** The call id of the app's current call, or null. */
    public String currentCall(String userid) {
        Client c = clients.get(userid);
        return c == null ? null : c.callId;
    }

    public JsonObject user(String userid) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("userid") && u.get("userid").getAsString().equals(userid)) {
                return u;
            }
        }
        return null;
    }

    boolean inCall(String userid) {
        Client c = clients.get(userid);
        return busy.contains(userid) || (c != null && c.callId != null);
    }

    void accept() {
        while (!server.isClosed()) {
            try {
                final Client c = new Client(server.accept());
                c.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    void later(long ms, Runnable r) {
        timer.schedule(r, ms, TimeUnit.MILLISECONDS);
    }

    class Client extends Thread {
        final Socket socket;
        final Writer out;
        volatile String userid = "";
        volatile String callId;
        volatile String otherParty;
        /** Who pays the current call to whom, and since when it is answered (0: not answered). */
        volatile String payer, payee;
        volatile long answeredAt;

        Client(Socket s) throws IOException {
            socket = s;
            out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            setDaemon(true);
        }

        synchronized void send(String... f) {
            try {
                out.write(String.join("\t", f) + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String s;
                while ((s = in.readLine()) != null) {
                    received.add(userid + "\t" + s);
                    if (!handle(s.split("\t", -1))) {
                        break;
                    }
                }
            } catch (IOException e) {
            }
            clients.remove(userid, this);
            close();
        }

        /** false ends the connection. */
        boolean handle(String[] f) {
            String cmd = f[0];
            if ("REGISTER".equals(cmd)) {
                JsonObject u = user(f[1]);
                boolean ok = u != null && u.has("token") && u.get("token").getAsString().equals(f[2]);
                registrations.add(f[1] + " " + (ok ? 200 : 401));
                if (!ok) {
                    send("REG", "401");
                    return false;
                }
                userid = f[1];
                Client old = clients.put(userid, this);
                if (old != null && old != this) {
                    old.close();
                }
                send("REG", "200");
            } else if ("UNREGISTER".equals(cmd)) {
                return false;
            } else if ("CALL".equals(cmd)) {
                call(f[1], f[2]);
            } else if ("ANSWER".equals(cmd)) {
                if (f[1].equals(callId)) {
                    if ("200".equals(f[2])) {
                        answeredAt = System.currentTimeMillis();
                        send("STATE", f[1], "9");
                    } else {
                        callId = null;
                    }
                }
            } else if ("BYE".equals(cmd)) {
                if (f[1].equals(callId)) {
                    callId = null;
                    pay();
                }
            } else if ("MESSAGE".equals(cmd)) {
                message(f[1], f[2], f[3], f.length > 4 ? f[4] : "");
            }
            return true;
        }

        void call(final String id, String to) {
            JsonObject u = user(to);
            final String state;
            if (u == null || !u.has("online") || u.get("online").getAsInt() != 1) {
                state = "3";
            } else if (inCall(to)) {
                state = "5";
            } else {
                state = "7";
                callId = id;
                otherParty = to;
                payer = userid;
                payee = to;
            }
            later(ringDelayMs, new Runnable() {
                public void run() {
                    send("STATE", id, state);
                }
            });
            if ("7".equals(state)) {
                later(answerDelayMs, new Runnable() {
                    public void run() {
                        if (id.equals(callId)) {
                            answeredAt = System.currentTimeMillis();
                            send("STATE", id, "9");
                        }
                    }
                });
            }
        }

        /** The end of a call: an answered one is paid, each begun minute at the callee's price. */
        void pay() {
            JsonObject credit = data.getAsJsonObject("more").getAsJsonObject("credit");
            JsonObject callee = user(payee);
            if (answeredAt > 0 && callee != null && callee.has("goldcoin") && credit.has(payer)) {
                long minutes = (System.currentTimeMillis() - answeredAt + 59999) / 60000;
                int left = credit.getAsJsonObject(payer).get("goldcoin").getAsInt() - (int) minutes * callee.get("goldcoin").getAsInt();
                credit.getAsJsonObject(payer).addProperty("goldcoin", String.valueOf(Math.max(0, left)));
            }
            answeredAt = 0;
        }

        void message(String id, String to, String b64, String hdr) {
            int status = 404;
            if (user(to) != null) {
                status = 200;
                String type = "";
                try {
                    JsonObject h = JsonParser.parseString(hdr).getAsJsonObject().getAsJsonArray("hdr_list").get(0).getAsJsonObject();
                    type = h.get("Value").getAsString();
                } catch (RuntimeException e) {
                }
                messages.add(new Message(userid, to, type, new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8)));
            }
            send("STATUS", id, to, String.valueOf(status), String.valueOf(status));
        }
    }
}
