// Stand-in for the NetEase LDNetDiagnoService network diagnosis library (not served by any registry here): a TCP connect test and a traceroute by ping, reported line by line through listeners.
package com.netease;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LDNetDiagnoService {

    /** Connects to port 80 of each address of a host a few times and reports the times. */
    public static class LDNetSocket {
        private static final int PORT = 80;
        private static final int TRIES = 4;
        private static final int TIMEOUT_MS = 6000;
        private static LDNetSocket instance;

        /** Whether to test the connection; a false value skips it. */
        public boolean isCConn;
        private LDNetSocketListener listener;

        public static synchronized LDNetSocket getInstance() {
            if (instance == null) {
                instance = new LDNetSocket();
            }
            return instance;
        }

        public void initListener(LDNetSocketListener listener) {
            this.listener = listener;
        }

        public void exec(String host) {
            StringBuilder summary = new StringBuilder();
            try {
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    if (!isCConn) {
                        break;
                    }
                    int connected = 0;
                    for (int i = 0; i < TRIES; i++) {
                        long start = System.currentTimeMillis();
                        String line;
                        try (Socket socket = new Socket()) {
                            socket.connect(new InetSocketAddress(address, PORT), TIMEOUT_MS);
                            connected++;
                            line = "connect to " + address.getHostAddress() + ":" + PORT + " " + (System.currentTimeMillis() - start) + "ms";
                        } catch (IOException e) {
                            line = "connect to " + address.getHostAddress() + ":" + PORT + " failed";
                        }
                        update(line);
                    }
                    summary.append(address.getHostAddress()).append(' ').append(connected).append('/').append(TRIES).append(" connected\n");
                }
            } catch (IOException e) {
                update("unknown host " + host);
                summary.append("unknown host ").append(host);
            }
            if (listener != null) {
                listener.OnNetSocketFinished(summary.toString());
            }
        }

        private void update(String line) {
            if (listener != null) {
                listener.OnNetSocketUpdated(line);
            }
        }

        public interface LDNetSocketListener {
            void OnNetSocketFinished(String summary);

            void OnNetSocketUpdated(String line);
        }
    }

    /** Finds the hops to a host by pinging it with a growing time to live. */
    public static class LDNetTraceRoute {
        private static final int MAX_HOPS = 30;
        private static final Pattern FROM = Pattern.compile("(?:from|From) ([^ :]+)");
        private static final Pattern TIME = Pattern.compile("time=([0-9.]+ ?ms)");
        private static LDNetTraceRoute instance;

        /** Whether to trace; a false value skips it. */
        public boolean isCTrace;
        private LDNetTraceRouteListener listener;
        private volatile boolean stopped;

        public static synchronized LDNetTraceRoute getInstance() {
            if (instance == null) {
                instance = new LDNetTraceRoute();
            }
            return instance;
        }

        /** Stops a running trace and lets the next getInstance make a new one. */
        public void resetInstance() {
            stopped = true;
            synchronized (LDNetTraceRoute.class) {
                if (instance == this) {
                    instance = null;
                }
            }
        }

        public void initListenter(LDNetTraceRouteListener listener) {
            this.listener = listener;
        }

        public void startTraceRoute(String host) {
            for (int ttl = 1; isCTrace && !stopped && ttl <= MAX_HOPS; ttl++) {
                update(ttl + ":");
                String output;
                try {
                    output = ping(host, ttl);
                } catch (IOException e) {
                    update("traceroute failed: " + e.getMessage());
                    break;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                Matcher from = FROM.matcher(output);
                Matcher time = TIME.matcher(output);
                if (!from.find()) {
                    update("*");
                    continue;
                }
                update(from.group(1) + (time.find() ? " " + time.group(1) : ""));
                if (!output.contains("Time to live exceeded") && !output.contains("ttl exceeded")) {
                    break;
                }
            }
            if (listener != null) {
                listener.OnNetTraceFinished();
            }
        }

        private static String ping(String host, int ttl) throws IOException, InterruptedException {
            Process process = new ProcessBuilder("ping", "-c", "1", "-W", "2", "-t", String.valueOf(ttl), host)
                    .redirectErrorStream(true).start();
            StringBuilder output = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    output.append(line).append('\n');
                }
            }
            process.waitFor();
            return output.toString();
        }

        private void update(String line) {
            if (listener != null) {
                listener.OnNetTraceUpdated(line);
            }
        }

        public interface LDNetTraceRouteListener {
            void OnNetTraceFinished();

            void OnNetTraceUpdated(String line);
        }
    }
}
