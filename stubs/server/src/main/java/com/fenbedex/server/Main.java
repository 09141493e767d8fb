// Stand-in for the Fenbedex backend (not available): starts the Socket.IO endpoint and the HTTP routes on one port.
package com.fenbedex.server;

import com.corundumstudio.socketio.AckMode;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import io.netty.channel.ChannelPipeline;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import net.jpountz.lz4.LZ4Factory;
import org.json.JSONObject;

/**
 * One process, one port: Socket.IO (Engine.IO 3, the app's io.socket client 1.0.2) under
 * /socket.io/, the login POSTs /api/users/*, the REST routes and the uploaded files beside it.
 * Usage: java ... com.fenbedex.server.Main [port]   (default 40443, bound to 127.0.0.1)
 */
public final class Main {
    static final LZ4Factory LZ4 = LZ4Factory.fastestInstance();

    private final Store store;
    private final Events events;
    private final SocketIOServer io;

    private Main(int port) {
        store = new Store(Main.class.getResourceAsStream("/seed.json"));
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        c.setAllowCustomRequests(true);          // lets /api/... reach the Http handler
        c.setMaxHttpContentLength(64 << 20);     // pictures travel as base64
        c.setMaxFramePayloadLength(64 << 20);
        c.setAckMode(AckMode.MANUAL);            // every event is acked exactly once, below
        c.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(c);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline p) {
                super.addSocketioHandlers(p);
                p.addBefore(WRONG_URL_HANDLER, "fenbedexHttp", new Http(store));
            }
        });
        events = new Events(store, this::push);
        io.addConnectListener(this::onConnect);
        for (String name : Events.NAMES) {
            io.addMultiTypeEventListener(name, (client, args, ack) -> onEvent(name, client, args.getArgs(), ack),
                    Object.class, byte[].class);
        }
    }

    public static void main(String[] args) {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 40443;
        Main m = new Main(port);
        m.io.start();
        Runtime.getRuntime().addShutdownHook(new Thread(m.io::stop));
        System.out.println("server listening on " + port);
        System.out.flush();
    }

    /** Runs after the CONNECT packet went out: WELCOME for a known token, an ERROR packet otherwise. */
    private void onConnect(SocketIOClient client) {
        String token = client.getHandshakeData().getSingleUrlParam("token");
        String error;
        synchronized (store) {
            error = store.tokenError(token);
        }
        if (error != null) {
            Packet p = new Packet(PacketType.MESSAGE);
            p.setSubType(PacketType.ERROR);
            p.setData(new JSONObject().put("error", error).toString());   // arrives as a String
            client.send(p);
            log("connect refused: " + error);
            return;
        }
        client.set("token", token);
        String welcome = new JSONObject().put("success", "OK").toString();
        String config = client.getHandshakeData().getSingleUrlParam("config");
        if (config != null && config.contains("lz4")) {
            byte[] raw = welcome.getBytes(StandardCharsets.UTF_8);
            client.sendEvent("WELCOME", Map.of("server_emit_type", "compression", "method", "lz4"),
                    LZ4.fastCompressor().compress(raw), raw.length);
        } else {
            client.sendEvent("WELCOME", Map.of("server_emit_type", "json"), welcome);
        }
    }

    /** LZ4 mode: args = ({server_emit_type:"compression", method:"lz4", size}, block|null); else (body|""). */
    private void onEvent(String name, SocketIOClient client, java.util.List<Object> args, AckRequest ack) {
        Object a0 = args.isEmpty() ? null : args.get(0);
        boolean lz4 = a0 instanceof Map<?, ?> m && "compression".equals(m.get("server_emit_type"))
                && "lz4".equals(m.get("method"));
        JSONObject reply;
        try {
            JSONObject body = null;
            if (lz4) {
                byte[] block = args.size() > 1 ? (byte[]) args.get(1) : null;
                int size = ((Number) ((Map<?, ?>) a0).get("size")).intValue();
                if (block != null && size > 0) {
                    String text = new String(LZ4.safeDecompressor().decompress(block, size), StandardCharsets.UTF_8);
                    body = text.equals("null") ? null : new JSONObject(text);
                }
            } else if (a0 instanceof Map<?, ?> m) {
                body = new JSONObject(m);
            }
            synchronized (store) {
                reply = events.handle(name, (String) client.get("token"), body == null ? new JSONObject() : body,
                        baseUrl(client));
            }
        } catch (Fail f) {
            reply = new JSONObject().put("error", f.getMessage());
        } catch (org.json.JSONException e) {
            log(name + ": " + e.getMessage());
            reply = new JSONObject().put("error", "WRONG_INPUT");
        } catch (Exception e) {
            e.printStackTrace();
            reply = new JSONObject().put("error", "SERVER_ERROR: " + e);
        }
        if (!reply.has("error")) reply.put("success", "OK");
        else log(name + " -> " + reply.getString("error"));
        if (!ack.isAckRequested()) return;
        String text = reply.toString();
        if (lz4) {
            byte[] raw = text.getBytes(StandardCharsets.UTF_8);
            ack.sendAckData(LZ4.fastCompressor().compress(raw), raw.length);
        } else {
            ack.sendAckData(text);
        }
    }

    /** NEW_MESSAGE to every connected socket of that user: one JSON object, not compressed. */
    private void push(int userId, String event, JSONObject data) {
        for (SocketIOClient c : io.getAllClients()) {
            String token = c.get("token");
            if (token != null && Integer.valueOf(userId).equals(store.userIdOf(token))) {
                c.sendEvent(event, data.toMap());
            }
        }
    }

    /** URLs handed out for uploaded pictures point back at the host the app reached. */
    static String baseUrl(SocketIOClient client) {
        String host = client.getHandshakeData().getHttpHeaders().get("Host");
        return "http://" + (host != null ? host : "127.0.0.1");
    }

    static void log(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
