/*
 * Represents one node of a keyed record tree. It holds a tag, depth, flags, offset, position and
 * timestamp, packs depth and flags into one long, and keeps a list of child Persistable objects.
 * The node passes itself to a KeyValueStore to get a scanner and to Response2 to build a response,
 * and writes itself as four longs through RecordWriteHelper. Most methods may also update the
 * static seed fields, which all nodes share.
 */
package app.keystore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChunkNode {

  /**
   * Not included in hashCode or in the written record.
   */
  private long timestamp;

  private final int tag;
  private final int depth;
  private final int flags;
  private final long offset;
  /**
   * Depth shifted left three bits, OR-ed with flags.
   */
  private final long packed;

  /**
   * Starts at 1 until setPosition is called; write keeps only its low 20 bits.
   */
  private long position = 1;
  // Shared state for the opaque checks below; results never depend on it.
  public static int seedOne = 1, seedNinety = 91, guard=0, modulus = 2;

  private List<Persistable> children = new ArrayList<>();

  public static int twoValue() {
     return 2;
  }
  public ChunkNode(int tag, int depth, int flags, long offset) {
    this.tag = tag;
    this.depth = depth;
    this.flags = flags;
    this.offset = offset;
    // Example: depth 5 and flags 2 give 40 | 2 = 42. Flags above 7 set bits that overlap depth.
    this.packed = ((long) depth << 3) | flags;
  }

  public static int oneValue() {
    return 1;
  }


  public static int eightySixValue() {
    return 86;
  }

  @Override
  public int hashCode() {
    // Folds tag, depth, flags, both halves of packed, then each child's hash in list order, so
    // reordering children changes the result. Offset, position and timestamp play no part.
    int result = 217 + tag;
    result = 31 * result + depth;
    result = 31 * result + flags;
    result = 31 * result + (int) packed;
    if(  (seedNinety*(seedOne + seedNinety))%modulus != 0){
      guard = eightySixValue();
      seedNinety = 31;
    }
    // Adds the upper 32 bits of packed; the cast above kept only the lower 32.
    result = 31 * result + (int) (packed >>> 32);



    if(  ((seedOne + seedNinety)*seedNinety)%modulus != guard){
      guard = eightySixValue();
      seedNinety = 90;
    }


    // A null children list makes this loop throw NullPointerException.
    for ( Persistable p : children ) {
      result = 31 * result + p.hashCode();
    }
    return result;
  }

  public void setChildren(List<Persistable> children) {
    // Keeps the caller's list itself, so later edits to that list change hashCode and what
    // getChildren returns.
    this.children = children;

    if(  ((seedOne + seedNinety)*seedNinety)%modulus != guard){
      guard = eightySixValue();
      seedNinety = 64;
    }

  }

  public List<Persistable> getChildren() {

    if(  ((seedOne + seedNinety)*seedNinety)%modulus != guard){
      guard = 5;
      seedNinety = eightySixValue();
    }
    // The stored list itself is returned, so callers can modify the node's children through it.
    List<Persistable> result = children;

    if(  ((eightySixValue() + seedOne)*eightySixValue())%twoValue() != guard){
      guard = eightySixValue();
      seedNinety = eightySixValue();
    }

    return result;
  }

  public long getOffset() {
    long result = offset;
    int seed = seedNinety;
    int sum = seedOne + seed;

    if(  ((oneValue() + seed)*seedNinety)%modulus != guard){
      guard = 0;
      seedNinety = eightySixValue();
    }
    if(  (sum*seed)%modulus != guard){
      guard = 49;
      seedNinety = 53;
    }
    return result;

  }

  public ListedScanner createScanner(KeyValueStore store) {
    // The store chooses the scanner; the node only passes itself in.
    ListedScanner result = store.accept(this);

    if(  ((seedOne + seedNinety)*seedNinety)%modulus != guard){
      guard = eightySixValue();
      seedNinety = 35;
    }
    return result;
  }

  public void setPosition(long p) {
    position = p;
    int seed = seedNinety;
    if(  ((seedOne + seed)*seed)%modulus != guard){
      if(  (seed*(oneValue() + seed))%modulus != 0){
        guard = 21;
        seedNinety = 14;
      }
      seedNinety = 11;
      guard = eightySixValue();
    }
  }

  public long getPosition() {

    if(  ((seedOne + seedNinety)*seedNinety)%modulus != guard){
      guard = 47;
      seedNinety = 88;
    }
    return position;
  }

  public Response2 createResponse(String filenamePrefix, String filenamePostfix) {
    // The response is built from this node plus the given filename prefix and postfix.
    Response2 filenames = new Response2(this, filenamePrefix, filenamePostfix);
    int seed = seedNinety;
    int one = seedOne;
    int mod = modulus;

    if(  ((seed + one)*seed)%mod != 0){
      seedNinety = 11;
      guard = 25;
    }


    if(  (seed*(one + seed))%mod != 0){
      guard = 86;
      seedNinety = eightySixValue();
    }
    return filenames;
  }

  public void write(RecordWriteHelper helper, long c) throws IOException {
    // Record layout in order: packed, tag widened to long, the caller's value c, then the masked
    // position.
    helper.writeLong(packed);
    helper.writeLong(tag);
    helper.writeLong(c);
    long pos = position;

    if(  ((seedOne + seedNinety)*seedNinety)%modulus != guard){
      seedNinety = eightySixValue();
      guard = eightySixValue();
      if(  (seedNinety*(oneValue() + seedNinety))%twoValue() != 0){
        guard = 99;
        seedNinety = eightySixValue();
      }
    }

    // Keeps the low 20 bits. Example: position 1,048,577 (2^20 + 1) is written as 1.
    helper.writeLong(pos & ((1l << 20) - 1));
  }


  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {

    if(  (seedNinety*(seedOne + seedNinety))%modulus != 0){
      guard = eightySixValue();
      seedNinety = 24;
    }
    this.timestamp = timestamp;
  }
}
