package app.keystore;

import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Command to delete keys associated with a specific OID. */
public final class OidKeyDeleter implements AkeProtocol {
  private final Oid oid;

  /**
   * Constructs a key deleter for the given object identifier.
   *
   * @param oid the OID whose keys should be deleted
   */
  public OidKeyDeleter(Oid oid) {
    this.oid = oid;
  }

  /** Parses OID command data into an OidKeyDeleter. */
  public static class OidParser implements CommandFactory<OidKeyDeleter> {
    private static final byte EXPECTED_P1 = 0x06;
    private static final byte EXPECTED_P2 = 0;

    /** Parses the command header and data into an OidKeyDeleter instance. */
    @Override
    public OidKeyDeleter parse(KeyRefSource header, byte[] data) {
      if (header.getP1() != EXPECTED_P1 || header.getP2() != EXPECTED_P2) {
        throw ErrorFactory.invalidHeader(header.getP1(), header.getP2());
      }

      try (SeosInputStream stream = new SeosInputStream(data)) {
        SeosObject object = stream.readObject();

        if (!(object instanceof Oid)) {
          throw ErrorFactory.wrongData(
              StringCipher.decodeWithThreeKeys(
                  "",
                  (char) (TertiarySeed.value() ^ 0xb86ed727),
                  (char) (QuaternarySeed.value() ^ 0xe5c60e8),
                  (char) (SecondarySeed.value() ^ 0xfcf45aab)));
        }

        Oid oid = (Oid) object;

        if (oid.oidType() != Oid.Type.FULL) {
          throw ErrorFactory.wrongData(
              StringCipher.decodeWithTwoKeys(
                  "",
                  (char) (TertiarySeed.value() ^ 0xb86ed77a),
                  (char) (TertiarySeed.value() ^ 0xb86ed7ac)));
        }

        return new OidKeyDeleter(oid);
      } catch (IOException | IllegalStateException e) {
        throw ErrorFactory.wrongDataDefault();
      }
    }

    @Override
    public boolean acceptsEmptyData() {
      return true;
    }

    /** Checks if the command matches OID management commands. */
    @Override
    public boolean matches(KeyRefSource header) {
      // -19 is the instruction byte 0xED
      return header.hasValidClass() && header.getIns() == -19;
    }
  }

  /**
   * Deletes keys matching the OID from the keystore.
   *
   * @param context the command context
   */
  private void deleteMatchingKeys(CommandContext context, Oid targetOid, CommandState state) {
    KeysetRecord keyset = context.getStore();
    boolean hasPlainMatch = matchesOid(targetOid, keyset.getPlainOid());
    boolean hasAltMatch = matchesOid(targetOid, keyset.getAltOid());
    boolean hasFullMatch =
        CollectionUtils.anyMatch(
            keyset.getKeys().keySet(), id -> id.startsWith(targetOid.dataAsHex()));

    if (hasPlainMatch || hasAltMatch || hasFullMatch) {
      Map updatedKeys = new HashMap<>(keyset.getKeys());
      Iterator iterator = updatedKeys.entrySet().iterator();
      String targetId = targetOid.dataAsHex();

      while (iterator.hasNext()) {
        String id = (String) ((Map.Entry) iterator.next()).getKey();

        if (id.startsWith(targetId)) {
          iterator.remove();
        }
      }

      state.addRecord(
          new KeysetRecord(
              hasAltMatch ? SafeOptional.empty() : keyset.getAltOid(),
              hasPlainMatch ? SafeOptional.empty() : keyset.getPlainOid(),
              keyset.getDefaultKey(),
              updatedKeys));
    }
  }

  /** Returns whether the option holds an OID with the same data as the target; empty is no match. */
  private boolean matchesOid(Oid target, SafeOptional<Oid> option) {
    return option.map(value -> Arrays.equals(value.seosData(), target.seosData())).orElse(false);
  }

  /** Processes OID key deletion. Verifies object OID access before deletion. */
  @Override
  public AkeResult process(CommandContext context) {
    AccessGuard.require(context, AccessGuard.Level.PRIVILEGED);

    if (!context.checkOid(oid)) {
      throw ErrorFactory.securityStatusNotSatisfied(
          StringCipher.decodeWithThreeKeys(
              "",
              (char) (PrimarySeed.value() ^ 0x58d050ca),
              (char) (PrimarySeed.value() ^ 0x58d05022),
              (char) (SecondarySeed.value() ^ 0xfcf45aad)));
    }

    CommandState state = context.createState();
    state.markOid(oid);
    deleteMatchingKeys(context, oid, state);
    context.setState(state);
    context.apply(context.getKeyNumber(), !context.isReadOnly(), true);

    return new AkeResponse();
  }
}
