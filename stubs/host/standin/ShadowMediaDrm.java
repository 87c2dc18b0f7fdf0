// Phone stand-in (stubs/host): Widevine DRM for the Robolectric phone, whose own MediaDrm answers no device id (null).
// The phone's "deviceUniqueId" is the SHA-256 of its build fingerprint, the same on every run; other properties are empty.
// Enabled for every test and run in src/test/resources/robolectric.properties (shadows=).
package standin;

import android.media.MediaDrm;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    @Implementation
    protected byte[] getPropertyByteArray(String name) throws Exception {
        if (!MediaDrm.PROPERTY_DEVICE_UNIQUE_ID.equals(name)) return new byte[0];
        // The id is derived from Build.FINGERPRINT, while a real device's Widevine module supplies
        // its own id.
        return MessageDigest.getInstance("SHA-256").digest(String.valueOf(Build.FINGERPRINT).getBytes(StandardCharsets.UTF_8));
    }
}
