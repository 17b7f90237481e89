/*
 * Works out how well this device can open locks by combining its own BLE and NFC hardware checks
 * with statistics for the device model. The statistics come either from an HTTP GET, whose path is
 * the base URL plus a device descriptor, or from built-in defaults when offline. Every query
 * method reads only the three final fields, so an instance never changes after it is created.
 */
package app.keystore;

import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.DeviceEligibility;
import com.assaabloy.mobilekeys.api.DeviceEligibilityException;
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper;
import com.assaabloy.mobilekeys.api.internal.statistics.ThunderhoofStatistics;

import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Default implementation of {@link DeviceEligibility}.
 */
public final class DeviceEligibilityImpl implements DeviceEligibility {

  private static final String DECODED_PREFIX = StringDecoder.decode("",
      (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45a3a),
      (char) (SplitMix64.nextInt() ^ 0x58d050c7),
      (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45aae));
  /**
   * Offline fallback built from an empty map and the NORMAL sensitivity name; it is used only by
   * createOffline.
   */
  private static final ThunderhoofStatistics DEFAULT_STATISTICS = new ThunderhoofStatistics(
      Collections.emptyMap(),
      RssiSensitivity.NORMAL.name()
  );

  /**
   * The same value is passed to all three timeout arguments of the HTTP client.
   */
  private static final int DEFAULT_TIMEOUT = 1000;

  /**
   * Hardware capability flags, fixed at creation; the query methods combine them with the
   * statistics.
   */
  private final boolean bleSupported;
  private final boolean nfcSupported;
  private final ThunderhoofStatistics statistics;

  private DeviceEligibilityImpl(
      final ThunderhoofStatistics aStatistics,
      final boolean aBleSupported,
      final boolean aNfcSupported) {

    this.statistics = aStatistics;
    this.bleSupported = aBleSupported;
    this.nfcSupported = aNfcSupported;
  }

  /**
   * Takes the base URL from the context and builds a client with default timeouts, then delegates
   * to the overload below, which does the work and can also be given another client.
   */
  public static DeviceEligibility create(final Context context) throws DeviceEligibilityException {

    HttpApiClient client = new DefaultHttpApiClient(DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    String baseUrl = ContextHelper.getContextString(context);

    return create(context, client, baseUrl);
  }

  public static DeviceEligibility create(final Context context, final HttpApiClient client,
      final String baseUrl) throws DeviceEligibilityException {

    // Hardware support is read locally before any network call and does not depend on the server's
    // answer.
    boolean bleSupported = BleSupportHelper.supportsBle(context);
    boolean nfcSupported = NfcSupportHelper.supportsNfc(context);
    String url;

    try {

      // The URL is parsed and then rebuilt through the multi-argument URI constructor, which
      // quotes characters that are not legal in a path. The descriptor is simply appended to the
      // base path, so a base URL with no trailing slash joins directly onto it.
      URL aUrl = new URL(baseUrl);
      URI uri = new URI(aUrl.getProtocol(), null, aUrl.getHost(), aUrl.getPort(),
          aUrl.getPath() + deviceDescriptor(), null, null);
      url = uri.toURL().toExternalForm();
    } catch (Exception e) {
      // A malformed base URL, a URI syntax error or any other failure while building the URL is
      // rethrown as an eligibility exception, with the original exception kept as the cause.
      throw new DeviceEligibilityException(
              StringDecoder.decodeSecond("",
              (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45a45),
              (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45aab)), e);
    }

    String method = StringDecoder.decode("",
        (char) (XorKeySource.nextInt() ^ 0xe5c6086),
        (char) (RandomSource.nextInt() ^ 0xb86ed7c9),
        (char) (SplitMix64.nextInt() ^ 0x58d0506b));

    ApiResponse response;

    try {

      // Sends a GET with a null body and a null last argument; any exception the client throws is
      // wrapped in the same way as the URL errors above.
      response = client.executeRequest(url, method, null, HttpApiClient.HttpMethod.GET,
          null);
    } catch (Exception e) {
      throw new DeviceEligibilityException(
              StringDecoder.decodeSecond("",
              (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45a45),
              (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45aab)), e);
    }

    // Only a successful response is parsed into statistics. Otherwise the exception message
    // carries the response message and body, so the server's reply can be seen.
    if (response.isSuccessful()) {

      ThunderhoofStatistics statistics = ThunderhoofStatistics.fromJson(response.getBody());

      return new DeviceEligibilityImpl(statistics, bleSupported, nfcSupported);
    } else {

      throw new DeviceEligibilityException(
          StringDecoder.decodeSecond("",
              (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45abe),
              (char) (XorKeySource.nextInt() ^ 0xe5c60ba))
              + response.getMessage()
              + StringDecoder.decode("",
              (char) (RandomSource.nextInt() ^ 0xb86ed7a8),
              (char) (RandomSource.nextInt() ^ 0xb86ed7e9),
              (char) (XorKeySource.nextInt() ^ 0xe5c60b9))
              + response.getBody());
    }
  }

  /**
   * Joins manufacturer, model, OS release and a fixed suffix; the empty literals add nothing, so
   * the parts run together with no separator.
   */
  private static String deviceDescriptor() {

    return Build.MANUFACTURER + "" + Build.MODEL
            + "" + Build.VERSION.RELEASE +
            "" + StringDecoder.decode("",
            (char) (XorKeySource.nextInt() ^ 0xe5c6036),
            (char) (SplitMix64.nextInt() ^ 0x58d05019),
            (char) (SplitMix64.nextInt() ^ 0x58d0506b)) + "";
  }

  /**
   * Needs no network and never throws, so callers can use it as a fallback when create fails.
   */
  public static DeviceEligibility createOffline(final Context context) {

    boolean bleSupported = BleSupportHelper.supportsBle(context);
    boolean nfcSupported = NfcSupportHelper.supportsNfc(context);

    return new DeviceEligibilityImpl(DEFAULT_STATISTICS, bleSupported, nfcSupported);
  }

  @Override
  public boolean bleVerified() {
    // True only if every opening type is verified; without BLE hardware the set is empty, so this
    // is false whenever at least one opening type exists.
    return verifiedBleOpeningTypes().size() == OpeningType.values().length;
  }

  @Override
  public boolean nfcVerified() {
    // Both the hardware and the statistics must allow NFC.
    return nfcSupported && statistics.supportsNfc();
  }

  @Override
  public RssiSensitivity recommendedRssiSensitivity() {
    return statistics.rssiCompensation();
  }

  @Override
  public boolean supportsSeamless() {
    return verifiedBleOpeningTypes().contains(OpeningType.SEAMLESS);
  }

  @Override
  public boolean supportsTap() {
    // NFC is checked first; the BLE set is built only when NFC is not verified.
    return nfcVerified() || verifiedBleOpeningTypes().contains(OpeningType.PROXIMITY);
  }

  @Override
  public boolean supportsTwistAndGo() {
    return verifiedBleOpeningTypes().contains(OpeningType.MOTION);
  }

  @Override
  public Set<OpeningType> verifiedBleOpeningTypes() {

    // Without BLE hardware the statistics are ignored and the shared empty set is returned, which
    // cannot be modified.
    if (!bleSupported) {
      return Collections.emptySet();
    }

    // A new set is built on each call, so the caller may change it without affecting this object.
    Set<OpeningType> supportedTypes = new HashSet<>();

    for (OpeningType type : OpeningType.values()) {
      if (statistics.supportsOpeningType(type)) {
        supportedTypes.add(type);
      }
    }

    return supportedTypes;
  }
}
