package net.lorralia.colorfil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.lorralia.colorfil.util.Network.OkhttpClientManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Starts the replacement server (stubs/server) in its own JVM once per test run, unless one is
 * already listening on this machine, and stops it when the test JVM ends.
 */
public final class StubServerProcess {
    private static boolean started;

    private StubServerProcess() {
    }

    public static synchronized void ensureRunning() throws Exception {
        if (started || listening()) {
            started = true;
            return;
        }
        String base = System.getProperty("user.dir");
        ProcessBuilder builder = new ProcessBuilder(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dstub.keystore=" + base + "/target/stub-tls/server.p12",
                "-Dstub.data=" + base + "/stubs/server/data",
                "-cp", base + "/target/classes", "server.StubServer");
        builder.redirectError(new File(base, "target/stub-server.log"));
        final Process process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String line;
        while ((line = out.readLine()) != null && !line.contains("STUB SERVER READY")) {
            // start-up output before the ready line is not needed
        }
        if (line == null) throw new IllegalStateException("stub server did not start, see target/stub-server.log");
        started = true;
    }

    /**
     * Puts client back as the app's HTTP client when body is "", else answers the requests whose
     * path ends with path with body (with 503 when body is null) in place of the server.
     */
    public static void answer(OkHttpClient client, String path, String body) throws Exception {
        Field field = OkhttpClientManager.class.getDeclaredField("client");
        field.setAccessible(true);
        field.set(OkhttpClientManager.getInstance(), "".equals(body) ? client : client.newBuilder().addInterceptor(chain ->
                chain.request().url().encodedPath().endsWith(path)
                        ? new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(body == null ? 503 : 200)
                                .message("-").body(ResponseBody.create(MediaType.get("application/json"), body == null ? "down" : body)).build()
                        : chain.proceed(chain.request())).build());
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
