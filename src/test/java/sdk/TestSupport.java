package sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltano.stub.server.SdkServerStub;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the SDK server stand-in on loopback, the game's JavaScript callbacks caught from the
 * engine stand-in's output, and waiting while the main looper idles.
 */
public class TestSupport {

    private static final List<String> JS = new ArrayList<>();
    private static SdkServerStub server;

    static {
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public void write(int b) {
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
                line.reset();
                out.println(text);
                if (text.startsWith("[JS] ")) {
                    synchronized (JS) {
                        JS.add(text.substring(5));
                    }
                }
            }
        }, true));
    }

    /** Starts the server stand-in once per JVM and points bn.http.base at it. */
    public static String startServer() throws Exception {
        if (server == null) {
            server = new SdkServerStub("bn_small_secret_placeholder");
            server.start(0);
        }
        System.setProperty("bn.http.base", server.getBaseUrl());
        return server.getBaseUrl();
    }

    /** Points bn.http.base at a loopback server that answers every request with this body. */
    public static void answerAll(String body) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        });
        s.start();
        System.setProperty("bn.http.base", "http://127.0.0.1:" + s.getAddress().getPort());
    }

    /** A test's own control call, e.g. "/stub/pay?order_sn=…"; answers the body. */
    public static String control(String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + pathAndQuery).openConnection();
        try (InputStream is = connection.getInputStream()) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Idles the main looper until the condition holds (10 s of real time at most). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the next SdkHelper.<name>('…') call and answers its argument, unescaped. */
    public static String nextJs(String name) throws InterruptedException {
        String prefix = "SdkHelper." + name + "('";
        String[] found = new String[1];
        idleUntil(() -> {
            synchronized (JS) {
                for (int i = 0; i < JS.size(); i++) {
                    if (JS.get(i).startsWith(prefix)) {
                        String js = JS.remove(i);
                        found[0] = js.substring(prefix.length(), js.length() - 2)
                                .replace("\\'", "'").replace("\\\\", "\\");
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Drops each class's singleton (its static field of its own type), so the next getInstance builds anew. */
    public static void resetSingletons(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Forgets the callbacks caught so far. */
    public static void clearJs() {
        synchronized (JS) {
            JS.clear();
        }
    }
}
