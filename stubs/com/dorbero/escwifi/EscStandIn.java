/*
 * Serves a fixed-size copy of memory and a few settings on the loopback address over UDP and HTTP
 * until close. start binds UDP first and closes that socket if the HTTP server cannot bind, then
 * runs both on daemon threads. close stops both, also works before start, and clears the fields so
 * start can run again. Each datagram goes through answer, which keeps one pending write per
 * sender, touched only by the UDP thread: an 'n' request records an offset and length, and that
 * sender's next datagram carries the bytes. All copying into and out of memory locks on the array.
 */
package com.dorbero.escwifi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the ESC (the car's speed controller the app sets up over WiFi), a device not here.
 * Written from what the app sends: UDP 127.0.0.1:8888 echoes each request, then answers it;
 * HTTP 127.0.0.1:80 answers /cmd=02 and /cmd=01&json=... Address 0x5E00 is memory[0].
 */
public class EscStandIn {
    public static final int BASE = 0x5E00, SIZE = 2477, UDP_PORT = 8888, HTTP_PORT = 80;

    public final byte[] memory;
    public volatile String id = "ESC-STANDIN-0001", name = "ESC-WIFI", password = "12345678",
            mac = "02:00:00:00:00:01", ver = "1.0";
    public volatile int mode = 0, softMajor = 1, softMinor = 4, hardware = 0x10;
    public volatile List<String> networks = List.of("HomeNet", "Garage");

    private final Map<SocketAddress, int[]> pending = new HashMap<>(); // UDP thread only
    private DatagramSocket udp;
    private HttpServer http;
    private Thread udpThread;

    public EscStandIn(byte[] initialMemory) {
        if (initialMemory.length != SIZE) throw new IllegalArgumentException("need " + SIZE + " bytes");
        memory = initialMemory.clone();
    }

    public synchronized void start() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(lo, UDP_PORT));
        try { http = HttpServer.create(new InetSocketAddress(lo, HTTP_PORT), 0); }
        catch (IOException e) { udp.close(); throw e; }
        http.createContext("/", this::handle);
        // HttpServer's dispatcher thread takes the daemon flag of the thread that starts it.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        join(starter);
        DatagramSocket s = udp;
        udpThread = new Thread(() -> serve(s));
        udpThread.setDaemon(true);
        udpThread.start();
    }

    public synchronized void close() {
        if (http != null) http.stop(0);
        if (udp != null) udp.close();
        if (udpThread != null) join(udpThread);
        http = null; udp = null; udpThread = null;
    }

    private static void join(Thread t) {
        try { t.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), q = ex.getRequestURI().getRawQuery();
        if (q != null) path += "?" + q;
        int status = 200;
        String body = "{\"code\":200,\"data\":\"ok\"}";
        try {
            if (path.equals("/cmd=02")) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                for (String n : networks) j.add("{\"ssid\":" + str(n) + "}");
                body = "{\"code\":200,\"data\":" + j + "}";
            } else if (path.startsWith("/cmd=01&json=")) {
                Map<String, String> m = parse(URLDecoder.decode(path.substring(13), UTF_8));
                int newMode = Integer.parseInt(m.get("mode"));
                if (!m.containsKey("ssid") || !m.containsKey("password")) throw new IllegalArgumentException();
                name = m.get("ssid");
                password = m.get("password");
                mode = newMode;
            } else throw new IllegalArgumentException("unknown command");
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"code\":400,\"data\":\"bad request\"}";
        }
        byte[] out = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (var os = ex.getResponseBody()) { os.write(out); }
    }

    private void serve(DatagramSocket s) {
        byte[] buf = new byte[4096];
        while (!s.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
                byte[] q = Arrays.copyOf(buf, p.getLength()), a = answer(p.getSocketAddress(), q);
                if (a == null) continue;
                byte[] out = Arrays.copyOf(q, q.length + a.length); // the echo, then the answer
                System.arraycopy(a, 0, out, q.length, a.length);
                s.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
            } catch (IOException e) { /* socket closed (loop ends) or datagram lost */ }
        }
    }

    private byte[] answer(SocketAddress from, byte[] q) {
        int n = q.length;
        int[] w = pending.remove(from); // any next datagram from the sender ends its open write
        if (w != null && n == w[1] + 2 && q[0] == 1) { // 1, data, sum
            if (sum(q, 1, n) != 0) return null; // wrong sum: no answer, write dropped
            synchronized (memory) { System.arraycopy(q, 1, memory, w[0], w[1]); }
            return new byte[] {'N'};
        }
        if (n == 0) { // identity: software major.minor, hardware
            byte[] a = new byte[24];
            a[0] = 15; a[16] = (byte) softMajor; a[17] = (byte) softMinor; a[18] = (byte) hardware;
            return a;
        }
        if (n == 1 && q[0] == 0) // search probe
            return ("{\"response\":0,\"data\":{\"id\":" + str(id) + ",\"name\":" + str(name) + ",\"password\":"
                    + str(password) + ",\"mac\":" + str(mac) + ",\"ver\":" + str(ver) + ",\"mode\":" + mode + "}}")
                    .getBytes(UTF_8);
        if (n != 7 || q[0] != 1 || (q[1] != 'a' && q[1] != 'n') || sum(q, 1, 7) != 0) return null;
        // profile k is at BASE + 242k; 'g','t' (0x6774) is offset 2420: profile id, RF calibration
        int off = ((q[2] & 255) << 8 | (q[3] & 255)) - BASE, len = (q[4] & 255) << 8 | (q[5] & 255);
        if (off < 0 || len > SIZE - off) return null;
        if (q[1] == 'n') {
            pending.put(from, new int[] {off, len});
            return new byte[] {'Y'};
        }
        byte[] a = new byte[6 + len];
        a[0] = 'A';
        System.arraycopy(q, 2, a, 1, 5); // addrHi, addrLo, lenHi, lenLo, sum
        synchronized (memory) { System.arraycopy(memory, off, a, 6, len); }
        return a;
    }

    private static int sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) s += b[i];
        return s & 255;
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Flat JSON object to key -> value; a backslash keeps the next character. */
    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        StringBuilder t = new StringBuilder();
        String key = null;
        boolean inStr = false, esc = false;
        for (char c : s.toCharArray()) {
            if (esc) { t.append(c); esc = false; }
            else if (inStr && c == '\\') esc = true;
            else if (c == '"') inStr = !inStr;
            else if (inStr) t.append(c);
            else if (c == ':') { key = t.toString(); t.setLength(0); }
            else if (c == ',' || c == '}') { if (key != null) m.put(key, t.toString()); key = null; t.setLength(0); }
            else if (c != '{' && !Character.isWhitespace(c)) t.append(c);
        }
        return m;
    }

    public static void main(String[] args) throws Exception {
        EscStandIn esc = new EscStandIn(Config.sendESCDefaultData());
        esc.start();
        System.out.println("ESC stand-in listening on 127.0.0.1: UDP " + UDP_PORT + ", HTTP " + HTTP_PORT);
        Thread.currentThread().join();
    }
}
