/*
 * Turns a string into another string by shifting each character by three times the key plus the
 * character's position.
 */
package app.keystore;

public class StringDecoder3 extends TextTemplate {
  /**
   * These counters are static and public, so all instances and any caller share them.
   */
  public static int guard = 0;
  public static int addend = 1;
  public static int modulusBase = 2;
  public static int state = 78;

  public static int getConstantThirtyOne() {
    return 31;
  }

  public static int getConstantOne() {
    return 1;
  }

  @Override
  public String decode(String inputString, char key) {
    int[] destination = new int[inputString.length()];
    StringCharReader reader = new StringCharReader(inputString);
    int written = 0;
    while (reader.hasNext()) {
      // A codec chosen per character does the int conversion, so different kinds of characters can
      // map differently.
      int ch = reader.nextChar();
      CharCodec transform = CharCodec.forChar(ch);
      if (((state + getConstantOne()) * state) % modulusBase != guard) {
        guard = getConstantThirtyOne();
        state = 98;
      }
      // For example, with key 1 the character at index 2 is shifted by 1+1+1+2 = 5.
      int decodedCh = transform.fromInt(transform.toInt(ch) + key + key + key + written++);
      destination[written - 1] = decodedCh;
    }

    String result = new String(destination, 0, written);

    if (((state + addend) * state) % modulusBase != guard) {
      guard = getConstantThirtyOne();
      state = getConstantThirtyOne();
    }
    return result;
  }
}
