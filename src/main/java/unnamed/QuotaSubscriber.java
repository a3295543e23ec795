/*
 * All socket work (connecting, writing SUB and UNSUB lines, closing and reconnecting) runs on the
 * single io executor, so socket, writer and reconnectPending change on one thread. The reader
 * thread only reads lines and hands them on. Public calls update the listener map at once and
 * queue the network step behind that. Lines and events become listener calls on the main thread.
 * The listener map also decides whether a reconnect is worth making.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.gzqh.tzlc.R;
import com.talrivex.magnifier.MagnifierApplication;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.socket.SocketConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The quote push client: one socket to the quote server (the host of the API base URL, the port of
 * quota_port or the system property magnifier.quota.port). Each product code has one listener;
 * lines arrive on a reader thread and reach the listeners on the main thread. A lost connection is
 * retried every 3 s while anything is subscribed.
 */
public class QuotaSubscriber {

    /** Every event has an empty default. */
    public abstract static class QuotaListener {

        /** A quote line (JSON) of the subscribed product. */
        public void onQuota(String content) {
        }

        /** A line that is no quote, e.g. "refresh". */
        public void onNotice(String content) {
        }

        /** Connected again after a loss; the codes are already subscribed again. */
        public void onReconnect() {
        }

        public void onError(String msg) {
        }

        public void onClose() {
        }
    }

    private static final QuotaSubscriber INSTANCE = new QuotaSubscriber();

    /**
     * Keyed by product code, so a second subscribe for the same code replaces the earlier
     * listener. It is concurrent because callers, the io thread and the main thread all use it.
     */
    private final Map<String, QuotaListener> listeners = new ConcurrentHashMap<>();
    private final ScheduledExecutorService io = Executors.newSingleThreadScheduledExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    // written on the io thread only
    private volatile Socket socket;
    /**
     * Autoflushing writer of the current socket. It is null whenever socket is null, so io tasks
     * check socket before writing.
     */
    private PrintWriter writer;
    /**
     * Keeps at most one reconnect scheduled at a time.
     */
    private boolean reconnectPending;

    public static QuotaSubscriber getInstance() {
        return INSTANCE;
    }

    public void subscribe(QuotaListener listener, final String code) {
        // Updated at once, so incoming quotes and reconnects see the listener before the io task
        // runs.
        listeners.put(code, listener);
        io.execute(new Runnable() {
            @Override
            public void run() {
                // With no socket, this connects first. If that fails, nothing is sent here, and
                // the scheduled reconnect later subscribes every code in the map.
                if (socket != null || connect()) {
                    writer.println("SUB " + code);
                }
            }
        });
    }

    public void unsubscribe(final String code) {
        listeners.remove(code);
        io.execute(new Runnable() {
            @Override
            public void run() {
                // Without a socket there is nothing to tell the server. The code is already out of
                // the map, so a later reconnect leaves it out.
                if (socket == null) {
                    return;
                }
                writer.println("UNSUB " + code);
                // The last unsubscribe closes the connection, and read then finds its socket no
                // longer current, so no reconnect follows.
                if (listeners.isEmpty()) {
                    closeSocket();
                }
            }
        });
    }

    private boolean connect() {
        try {
            // The system property wins over the resource value. A port that is not a number throws
            // NumberFormatException, which is caught below as a RuntimeException.
            String port = System.getProperty("magnifier.quota.port",
                    MagnifierApplication.getContext().getString(R.string.quota_port));
            // Opening the socket blocks until it connects, which is why it runs on the io thread.
            final Socket s = new Socket(URI.create(ApiPaths.getBaseUrl()).getHost(), Integer.parseInt(port));
            writer = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
            // Published only after the writer exists, so any task that sees a socket can write.
            socket = s;
            // Reading blocks, so it runs on its own thread. It keeps s so it can later tell
            // whether its socket is still the current one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    read(s);
                }
            }, "quota-reader").start();
            return true;
        } catch (IOException | RuntimeException e) {
            // Listeners hear the error, and another attempt follows in 3 s.
            post(EVENT_ERROR, e.toString());
            scheduleReconnect();
            return false;
        }
    }

    private void read(final Socket s) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                deliver(line);
            }
        } catch (IOException e) {
            // An error on a socket that is no longer current is not reported.
            if (s == socket) {
                post(EVENT_ERROR, e.toString());
            }
        }
        // Cleanup goes back to the io thread so socket state changes only there.
        io.execute(new Runnable() {
            @Override
            public void run() {
                // closed by the other side, not by closeSocket
                if (s == socket) {
                    closeSocket();
                    post(EVENT_CLOSE, null);
                    scheduleReconnect();
                }
            }
        });
    }

    private void scheduleReconnect() {
        if (reconnectPending) {
            return;
        }
        reconnectPending = true;
        io.schedule(new Runnable() {
            @Override
            public void run() {
                // Cleared before connect, because a failing connect calls scheduleReconnect again,
                // which would otherwise return early and end the retries.
                reconnectPending = false;
                // Skipped if something reconnected meanwhile or everything was unsubscribed during
                // the wait, which ends the loop.
                if (socket == null && !listeners.isEmpty() && connect()) {
                    // Nothing has been subscribed on the new connection yet, so every code in the
                    // map is sent.
                    for (String code : listeners.keySet()) {
                        writer.println("SUB " + code);
                    }
                    post(EVENT_RECONNECT, null);
                }
            }
        }, 3, TimeUnit.SECONDS);
    }

    private void closeSocket() {
        try {
            // Close errors are ignored and the fields are cleared anyway. Closing also ends the
            // reader's loop.
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        writer = null;
    }

    private void deliver(final String line) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Parsed on the main thread. A line that is not a quote goes to every listener as
                // a notice.
                FuturesQuotaData quote = SocketConfig.getQuotaData(line);
                if (quote == null) {
                    dispatch(EVENT_NOTICE, line);
                    return;
                }
                // Looked up by the quote's product name, so it reaches a listener only when that
                // name equals the subscribed code.
                QuotaListener listener = listeners.get(quote.getProductName());
                if (listener != null) {
                    listener.onQuota(line);
                }
            }
        });
    }

    /**
     * Event codes passed from post to dispatch.
     */
    private static final int EVENT_NOTICE = 0;
    private static final int EVENT_RECONNECT = 1;
    private static final int EVENT_ERROR = 2;
    private static final int EVENT_CLOSE = 3;

    private void post(final int event, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                dispatch(event, msg);
            }
        });
    }

    private void dispatch(int event, String msg) {
        // Iterates a snapshot, so a listener that subscribes or unsubscribes in its callback does
        // not change this round.
        for (QuotaListener listener : new ArrayList<>(listeners.values())) {
            if (event == EVENT_NOTICE) {
                listener.onNotice(msg);
            } else if (event == EVENT_RECONNECT) {
                listener.onReconnect();
            } else if (event == EVENT_ERROR) {
                listener.onError(msg);
            } else {
                // Any other code, which in practice is EVENT_CLOSE.
                listener.onClose();
            }
        }
    }
}
