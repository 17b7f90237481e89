/*
 * Asks Android's PowerManager, found under a service name decoded at run time, whether the device
 * is currently interactive.
 */
package app.keystore;

import android.content.Context;
import android.os.PowerManager;

public final class DeviceStateUtils {

  private DeviceStateUtils() {

  }

  public static boolean isDeviceInteractive(Context context) {
    return ((PowerManager)context.getSystemService(
      StringDecoder.decode("", (char) (CharKeyB.nextInt() ^ 0xe5c60bb), (char) (CharKeyB.nextInt() ^ 0xe5c60bc))))
      .isInteractive();
  }

}
