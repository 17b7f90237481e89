/*
 * Implements SeosApplication around one AKE keyset, which comes either from key material built
 * into the class or from a byte store parsed by parse. The static builders turn decoded hex
 * strings or TLV slices into key objects through ApplicationSettings. An instance then answers the
 * application's lookups. Only the AKE and privacy lookups return data; most other queries return
 * empty or default results. The settings given to the constructor are passed on to each
 * PrivacyKeyset that privacyKey builds.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EccPrivateKey;
import com.assaabloy.seos.access.crypto.EccPublicKey;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.domain.AccessListObject;
import com.assaabloy.seos.access.domain.AkeCertificate;
import com.assaabloy.seos.access.domain.AkeKeysetObject;
import com.assaabloy.seos.access.domain.AuthenticationKeysetFlags;
import com.assaabloy.seos.access.domain.Diversifier;
import com.assaabloy.seos.access.domain.InterfacePermission;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.PrivacyKeysetFlags;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.domain.WritableSeosObject;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SeosAppConfig implements SeosApplication {

  private final ApplicationSettings settings;
  /**
   * Fixed at construction and returned unchanged by akeKeysetOptional and akeKey.
   */
  private final AkeKeysetObject akeKeyset;
  public SeosAppConfig(ApplicationSettings aSettings, AkeKeysetObject anAkeKeyset) {
    this.settings = aSettings;
    this.akeKeyset = anAkeKeyset;
  }

  /**
   * Builds a KEY_0 keyset for contact and contactless use with dynamic KEK mode. Its private key,
   * certificate and public key each come from a string decoded by StringDecoder, converted to
   * bytes by HexUtils, then turned into key objects by settings.
   */
  public static AkeKeysetObject genesisKeyset(ApplicationSettings settings) {
    return new AkeKeysetObject(
        KeyNumber.KEY_0,
        new AuthenticationKeysetFlags.Builder()
            .withContact(true)
            .withContactless(true)
            .withKekMode(AuthenticationKeysetFlags.KekMode.DYNAMIC)
            .build(),
        settings.eccPrivateKey(
            HexUtils.toBytes(
                StringDecoder.decodeWithTwoKeys(
                    "",
                    (char) (SplitMix64.nextInt() ^ 0x58d0506e),
                    (char) (RandomSource.nextInt() ^ 0xb86ed7a9)))),
        AkeCertificate.parse(
            HexUtils.toBytes(
                StringDecoder.decodeWithThreeKeys(
                    "",
                    (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45a4c),
                    (char) (SplitMix64.nextInt() ^ 0x58d050e7),
                    (char) (XorShift128Plus.nextInt() ^ 0xe5c60be)))),
        settings.eccPublicKey(
            HexUtils.toBytes(
                StringDecoder.decodeWithThreeKeys(
                    "",
                    (char) (XorShift128Plus.nextInt() ^ 0xe5c6044),
                    (char) (XorShift128Plus.nextInt() ^ 0xe5c6091),
                    (char) (SplitMix64.nextInt() ^ 0x58d0506c)))));
  }

  /**
   * Reading seosObjectStore2Data.length means a null array throws NullPointerException before any
   * parsing. The whole array, from offset 0 to its length, goes to parseTlv with 0xa0.
   */
  public static SeosApplication parse(ApplicationSettings settings, byte[] seosObjectStore2Data) {
    SafeOptional<List<SeosCollections.TlvEntry>> tlvListOpt =
        SeosCollections.parseTlv(seosObjectStore2Data, 0, seosObjectStore2Data.length, 0xa0);
    // An empty result from parseTlv means the bytes were not accepted as TLV, so the store is
    // rejected with IllegalArgumentException.
    if (!tlvListOpt.isPresent()) {
      throw new IllegalArgumentException(
          StringDecoder.decodeWithTwoKeys(
              "",
              (char) (SplitMix64.nextInt() ^ 0x58d0501e),
              (char) (RandomSource.nextInt() ^ 0xb86ed7ad)));
    }
    List<SeosCollections.TlvEntry> seosObjectStore2DataTlvEntries = tlvListOpt.get();

    // Expects exactly three entries tagged 0x80, 0xA1 and 0x82, in that order.
    if (seosObjectStore2DataTlvEntries.size() != 3
        || seosObjectStore2DataTlvEntries.get(0).tag != 0x80
        || seosObjectStore2DataTlvEntries.get(1).tag != 0xA1
        || seosObjectStore2DataTlvEntries.get(2).tag != 0x82) {
      // For example, tags 0x80, 0x82, 0xA1 fail on the second-position check. Two entries fail on
      // the size check before any tag is read.
      throw new IllegalArgumentException(
          StringDecoder.decodeWithTwoKeys(
              "", (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45ad8), (char) (SplitMix64.nextInt() ^ 0x58d05068)));
    }

    // Gives the same key number and flags as genesisKeyset. Entry 0 becomes the private key, entry
    // 1 the certificate and entry 2 the public key. valueFrom reads each value from the original
    // array.
    AkeKeysetObject akeKeyset =
        new AkeKeysetObject(
            KeyNumber.KEY_0,
            new AuthenticationKeysetFlags.Builder()
                .withContact(true)
                .withContactless(true)
                .withKekMode(AuthenticationKeysetFlags.KekMode.DYNAMIC)
                .build(),
            settings.eccPrivateKey(
              seosObjectStore2DataTlvEntries.get(0).valueFrom(seosObjectStore2Data)),
            AkeCertificate.parse(
              seosObjectStore2DataTlvEntries.get(1).valueFrom(seosObjectStore2Data)),
            settings.eccPublicKey(
              seosObjectStore2DataTlvEntries.get(2).valueFrom(seosObjectStore2Data)));
    return new SeosAppConfig(settings, akeKeyset);
  }

  /**
   * Builds a KEY_4 keyset with AkeBuilder flags for contact, contactless and dynamic KEK. Its
   * private key is sdEccKey, its public key is dx1, and its certificate comes from a separate key
   * pair.
   */
  public static AkeKeysetObject createAkeKeyset(ApplicationSettings settings) {
    EccPrivateKey taPrivateEccKey =
        settings.eccPrivateKey(
            HexUtils.toBytes(
                StringDecoder.decodeWithThreeKeys(
                    "",
                    (char) (XorShift128Plus.nextInt() ^ 0xe5c6087),
                    (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45a9c),
                    (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45aa9))));
    EccPublicKey taPublicEccKey =
        settings.eccPublicKey(
            HexUtils.toBytes(
                StringDecoder.decodeWithThreeKeys(
                    "",
                    (char) (XorShift128Plus.nextInt() ^ 0xe5c6047),
                    (char) (XorShift128Plus.nextInt() ^ 0xe5c60a9),
                    (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45aac))));
    EccPrivateKey sdEccKey =
        settings.eccPrivateKey(
            HexUtils.toBytes(
                StringDecoder.decodeWithThreeKeys(
                    "",
                    (char) (SplitMix64.nextInt() ^ 0x58d0504f),
                    (char) (XorShift128Plus.nextInt() ^ 0xe5c6005),
                    (char) (SplitMix64.nextInt() ^ 0x58d0506b))));

    byte[] dx1 =
        HexUtils.toBytes(
            StringDecoder.decodeWithTwoKeys(
                "",
                (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45add),
                (char) (SplitMix64.nextInt() ^ 0x58d05065)));

    // The certificate comes from the ta key pair only. sdEccKey plays no part in it.
    AkeCertificate akeCertificate = AkeCertificate.create(taPublicEccKey, taPrivateEccKey);
    return new AkeKeysetObject(
        KeyNumber.KEY_4,
        new AuthenticationKeysetFlags.AkeBuilder()
            .withContact(true)
            .withContactless(true)
            .withDynamicKek(true)
            .build(),
        sdEccKey,
        akeCertificate,
        settings.eccPublicKey(dx1));
  }

  /**
   * Only KEY_GENESIS_AKE matches, even though both genesisKeyset and parse store their keysets
   * under KEY_0. Any other number gives empty.
   */
  public SafeOptional<AkeKeysetObject> akeKey(KeyNumber keynumber) {
    return keynumber == KeyNumber.KEY_GENESIS_AKE
        ? this.akeKeysetOptional()
        : SafeOptional.empty();
  }

  /**
   * No authentication keyset is exposed for any key number.
   */
  @Override
  public SafeOptional<AuthenticationKeyset> authenticationKey(KeyNumber keynumber) {
    return SafeOptional.empty();
  }

  public Diversifier diversifier() {
    // A new Diversifier is built on each call.
    return new Diversifier(TagConstants.defaultBytes());
  }

  /**
   * Holds no tagged data, so every tag lookup is empty.
   */
  public SafeOptional<WritableSeosObject> getDataForTag(SeosTag seostag) {
    return SafeOptional.empty();
  }

  public AccessListObject getPermissions() {
    // A GET list with no tag permissions set here, unlike putPermissions.
    return new AccessListObject(AccessListObject.AccessType.GET);
  }

  public Map<SeosTag, WritableSeosObject> getSeosObjects() {
    return Collections.emptyMap();
  }

  @Override
  public Oid oid() {
    // The Oid is rebuilt from a decoded hex string on every call, with no caching.
    return new Oid(
        HexUtils.toBytes(
            StringDecoder.decodeWithThreeKeys(
                "",
                (char) (XorShift128Plus.nextInt() ^ 0xe5c60fd),
                (char) (SplitMix64.nextInt() ^ 0x58d05009),
                (char) (RandomSource.nextInt() ^ 0xb86ed7a9))));
  }

  /**
   * Only KEY_0 yields a keyset. It is contact-only, since contactless is false, and uses AES-128.
   */
  public SafeOptional<PrivacyKeyset> privacyKey(KeyNumber keynumber) {
    if (keynumber == KeyNumber.KEY_0) {
      EncryptionAlgorithm algorithm = EncryptionAlgorithm.AES_128;
      // The IV is one cipher block long and freshly random on each call, so two calls return
      // keysets with different IVs. The same array is passed in all three IV positions.
      byte[] iv = ChallengeGenerator.randomBytes(algorithm.blockSize());
      return SafeOptional.of(
          new PrivacyKeyset(
              KeyNumber.KEY_0,
              new PrivacyKeysetFlags.Builder().withContact(true).withContactless(false).build(),
              EncryptionAlgorithm.AES_128,
              iv,
              iv,
              iv,
              settings,
                  KeyFactory2.DEFAULT));
    }
    return SafeOptional.empty();
  }

  public AccessListObject putPermissions() {
    // A new list is built per call, so changes a caller makes do not reach later calls. Only
    // TagConstants.seosTag gets ALWAYS_ACCESS.
    AccessListObject acl = new AccessListObject(AccessListObject.AccessType.PUT);
    acl.setPermissionsForTag(
        TagConstants.seosTag,
        Collections.singletonList(InterfacePermission.ALWAYS_ACCESS));
    return acl;
  }

  public SeosApplication updateState(Oid.State atbanState) {
    // The state argument is ignored and the same instance is returned.
    return this;
  }

  @Override
  public byte[] nextId() {
    // Returns the seosData of a freshly built Oid from oid().
    return oid().seosData();
  }

  public SafeOptional<AkeKeysetObject> akeKeysetOptional() {
    // Always wraps the keyset passed to the constructor.
    return SafeOptional.of(this.akeKeyset);
  }
}
