// Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient: the real client asks
// the device's Google Play services, which this host doesn't have. The device's advertising id is a random id made
// once and kept in the device's shared storage, so that it stays over a reinstall as a device's advertising id does.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class AdvertisingIdClient {

    /**
     * Callable on the main thread here, while the real client throws IllegalStateException there.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), ".advertising_id");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Info(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
