package com.renralia.joshige.baktn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renralia.stub.server.GameServer;

import java.util.function.BooleanSupplier;

/** テスト共通：ゲームサーバのスタンドイン（GameServer）の起動・停止と、メインルーパーを回しながらの待機 */
public class StandIn {
    private static boolean platformSet;

    public static void start() throws Exception {
        if (!platformSet) {
            // as on the device, Retrofit finds Dalvik and answers JsgServiceCheck on the main thread
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            Class.forName("retrofit2.Platform", true, StandIn.class.getClassLoader());
            System.setProperty("java.vm.name", vm);
            platformSet = true;
        }
        GameServer.start(18080, 443);
    }

    public static void stop() {
        GameServer.stop();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
