package com.renralia.joshige.baktn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.renralia.stub.server.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

/** テスト共通：ゲームサーバのスタンドイン（GameServer）の起動・停止とそのログ、メインルーパーを回しながら（100msずつ時計を進めて）10秒まで待つ */
public class StandIn {
    /**
     * Captured when the class loads, so stop can restore the real stream; the copying stream also
     * writes every byte through to it.
     */
    private static final PrintStream stdout = System.out;
    /**
     * Every reset, write and read below synchronizes on this object, because output may come from
     * threads other than the test's.
     */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /**
     * Static, so the executor is replaced only the first time start runs in this loaded class.
     */
    private static boolean platformSet;

    public static void start() throws Exception {
        if (!platformSet) {
            // as on a device (Dalvik), Retrofit answers JsgServiceCheck on the main thread; on this JVM it would not
            Field executor = Class.forName("retrofit2.Platform").getDeclaredField("callbackExecutor");
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            // staticFieldBase and staticFieldOffset locate the static field, so putObject can
            // overwrite it even if the field is final.
            Object base = unsafeClass.getMethod("staticFieldBase", Field.class).invoke(unsafe, executor);
            Object offset = unsafeClass.getMethod("staticFieldOffset", Field.class).invoke(unsafe, executor);
            Executor main = r -> new Handler(Looper.getMainLooper()).post(r);
            unsafeClass.getMethod("putObject", Object.class, long.class, Object.class).invoke(unsafe, base, offset, main);
            platformSet = true;
        }
        // スタンドインが受けたリクエストの行（[server] ...）を読めるように
        synchronized (serverLog) { serverLog.reset(); }
        // Autoflush is on; each byte goes to the real stdout and to the log, one at a time.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) { stdout.write(b); synchronized (serverLog) { serverLog.write(b); } }
        }, true));
        GameServer.start(18080, 443);
    }

    public static void stop() {
        GameServer.stop();
        System.setOut(stdout);
    }

    public static String serverLog() {
        synchronized (serverLog) { return serverLog.toString(); }
    }

    /** Adjustのスタンドインが受けた、このトークンのイベントの数 */
    public static int adjustEvents(int token) {
        return (int) Adjust.getTrackedEvents().stream().filter(e -> e.getEventToken().equals(App.getInstance().getString(token))).count();
    }

    /** スタンドインのログで、JSGへのこのPOSTの行の数 */
    public static int posts(int path) {
        String line = "POST :18080/joshige/" + App.getInstance().getString(path) + " {";
        // A split limit of -1 keeps trailing empty pieces, so pieces minus one equals the number
        // of matches even when the log ends with the line; two matches give three pieces, so 2 is
        // returned.
        return serverLog().split(Pattern.quote(line), -1).length - 1;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall time, so a condition that never holds fails the assertion below
        // instead of hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep lets work on other threads progress between looper steps.
            Thread.sleep(20);
        }
        // Evaluated again, so a condition that became true right at the deadline still passes.
        assertTrue(done.getAsBoolean());
    }
}
