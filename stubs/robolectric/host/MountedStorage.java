/*
 * Stand-in for the device's external storage under Robolectric: mounted from the app's start, as on a phone
 * (Robolectric's default is "removed", with which the app's external paths are "" and its files land in "/").
 */
package host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

@Implements(Environment.class)
public class MountedStorage extends ShadowEnvironment {
    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
