/*
 * Converts between hexadecimal text and byte arrays, using a digit table, hexDigits, that the
 * static initializer builds once from StringDecoder output. hexToBytes reads two characters per
 * output byte and gets each nibble value from a reflective call to a static method taking a char,
 * while bytesToHex looks each nibble up in hexDigits. The public static fields stateA, stateB,
 * stateC and modulus are shared by the initializer and both conversions. Each of them tests those
 * fields with products of the form b*(b+a) modulo modulus and, when a test holds, rewrites them
 * with constants or with Integer results of reflectively invoked no-argument static methods.
 * Exceptions thrown by invoked methods reach the caller as their own exception, not wrapped.
 */
package app.keystore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HexCodec {
    /**
     * Indexed by nibble values 0 to 15 in bytesToHex, and assigned once during class
     * initialization.
     */
    private static final char[] hexDigits;
    /**
     * With stateA at 1 and modulus at 2, b*(b+1) is a product of consecutive integers and so even,
     * even after int overflow, which makes each test of the form b*(b+stateA) % modulus != 0 false
     * and each such comparison against stateC false while stateC is 0.
     */
    public static int stateA = 1;
    /**
     * stateC starts at the int default of 0, which is what the initializer's first comparisons are
     * measured against.
     */
    public static int stateB;
    public static int stateC;
    public static int modulus;

    static {
        try {
            // Worked case: with stateB 75, (1+75)*75 = 5700, and 5700 % 2 is 0, equal to stateC's
            // 0, so the first reflective branch below is skipped.
            stateB = 75;
            modulus = 2;
            char keyChar1 = (char) (CharKeyA.nextInt() ^ 0xb86ed7db);
            // The value kept in savedKey, together with keyChar1, becomes one of the key
            // characters passed to StringDecoder.decode when the digit table is built below.
            int savedKey = CharKeyB.nextInt();
            int factor = stateB;
            // Opaque state check; the reflective calls only update the state fields
            if ((stateA + factor) * factor % modulus != stateC) {
                Method methResult = Class.forName(StringDecoder.decode("",
                        (char) (CharKeyC.nextInt() ^ 0xfcf45ac8),
                        (char) (CharKeyB.nextInt() ^ 0xe5c60b8)))
                        .getMethod(StringDecoder.decode("",
                        (char) (CharKeyB.nextInt() ^ 0xe5c60c6),
                        (char) (CharKeyB.nextInt() ^ 0xe5c60e7),
                        (char) (CharKeyC.nextInt() ^ 0xfcf45aa9)), new Class[0]);
                Object argsResult[] = new Object[] {};
                Object res;
                try
                {
                    res = methResult.invoke(null, argsResult);
                }
                catch (InvocationTargetException iteX)
                {
                    // Unwrapping the InvocationTargetException lets the invoked method's own
                    // exception propagate; the outer catch then passes it on through rethrow.
                    throw iteX.getCause();
                }
                catch (Exception ex)
                {
                    // Reflection failures such as a missing class or method are rethrown
                    // unchanged.
                    throw ex;
                }
                // The cast assumes the invoked method returns an Integer; any other result type
                // throws ClassCastException.
                stateB = (Integer) res;
                stateC = 78;
            }
            char keyChar2 = (char) (savedKey ^ 0xe5c60be);
            int factor1 = stateB;
            // stateB is still 75 here unless the branch above replaced it, so with stateC at 0 the
            // same 5700 % 2 test skips this branch too.
            if ((stateA + factor1) * factor1 % modulus != stateC) {
                Method methResult1 = Class.forName(StringDecoder.decode("",
                        (char) (CharKeyB.nextInt() ^ 0xe5c6070),
                        (char) (CharKeyB.nextInt() ^ 0xe5c6041),
                        (char) (CharKeyA.nextInt() ^ 0xb86ed7aa)))
                        .getMethod(StringDecoder.decode("",
                        (char) (CharKeyB.nextInt() ^ 0xe5c6039),
                        (char) (CharKeyC.nextInt() ^ 0xfcf45aa2)), new Class[0]);
                Object argsResult1[] = new Object[] {};
                Object res1;
                try
                {
                    res1 = methResult1.invoke(null, argsResult1);
                }
                catch (InvocationTargetException iteX1)
                {
                    throw iteX1.getCause();
                }
                catch (Exception ex1)
                {
                    throw ex1;
                }
                stateB = (Integer) res1;
                Method methResult2 = Class.forName(StringDecoder.decode("",
                        (char) (CharKeyC.nextInt() ^ 0xfcf45a0d),
                        (char) (CharKeyA.nextInt() ^ 0xb86ed7a9)))
                        .getMethod(StringDecoder.decode("",
                        (char) (CharKeyD.nextInt() ^ 0x58d050bb),
                        (char) (CharKeyB.nextInt() ^ 0xe5c60cd),
                        (char) (0xe5c60b8 ^ CharKeyB.nextInt())), new Class[0]);
                Object argsResult2[] = new Object[] {};
                Object res2;
                try
                {
                    res2 = methResult2.invoke(null, argsResult2);
                }
                catch (InvocationTargetException iteX2)
                {
                    throw iteX2.getCause();
                }
                catch (Exception ex2)
                {
                    throw ex2;
                }
                stateC = (Integer) res2;
            }
            char[] digits = StringDecoder.decode("", keyChar1, keyChar2,
                    (char) (CharKeyA.nextInt() ^ 0xb86ed7a8)).toCharArray();
            int factor2 = stateB;
            // With stateA 1 and modulus 2 this product is even, so stateB and stateC are not reset
            // here.
            if (factor2 * (stateA + factor2) % modulus != 0) {
                stateB = 24;
                stateC = 20;
            }
            hexDigits = digits;
        } catch (Throwable undeclared) {
            // A static initializer cannot throw checked exceptions directly; rethrow lets any
            // Throwable out, the JVM wraps non-Error throwables in ExceptionInInitializerError,
            // and later uses of the class then fail with NoClassDefFoundError.
            throw rethrow(undeclared);
        }
    }

    /**
     * Characters at j and j+1 form one byte, high nibble first, giving length/2 bytes. An empty
     * string yields an empty array, an odd length makes charAt(j + 1) throw
     * StringIndexOutOfBoundsException on the last character, and a null argument fails at
     * length(). Throwable is declared because reflective failures are rethrown unwrapped.
     */
    public static byte[] hexToBytes(String hexString)
      throws Throwable
    {
      int length = hexString.length();
      byte[] result = new byte[length / 2];
      int j = 0;
      while (j < length)
      {
          int current = stateB;
          // Compared with stateC rather than 0: since the left side is even under stateA 1 and
          // modulus 2, this branch runs only when stateC holds an odd value.
          if ((stateA + current) * current % modulus != stateC)
          {
            stateB = 28;
            Method methResult = Class.forName(StringDecoder.decode("",
                    (char) (CharKeyD.nextInt() ^ 0x58d05023),
                    (char) (CharKeyC.nextInt() ^ 0xfcf45aab)))
                    .getMethod(StringDecoder.decode("",
                    (char) (CharKeyA.nextInt() ^ 0xb86ed757),
                    (char) (CharKeyC.nextInt() ^ 0xfcf45af3),
                    (char) (CharKeyC.nextInt() ^ 0xfcf45aaf)), new Class[0]);
            Object argsResult[] = new Object[] {};
            Object res;
            try
            {
                res = methResult.invoke(null, argsResult);
            }
            catch (InvocationTargetException iteX)
            {
                throw iteX.getCause();
            }
            stateC = (Integer) res;
          }
          char c1 = hexString.charAt(j);

          // getDeclaredMethod is used so a non-public method is found as well; its Integer result
          // becomes the high nibble with no range check here.
          Method hiMethod = Class.forName(StringDecoder.decode("",
                  (char) (CharKeyD.nextInt() ^ 0x58d050a1),
                  (char) (CharKeyC.nextInt() ^ 0xfcf45ac9),
                  (char) (CharKeyB.nextInt() ^ 0xe5c60bd)))
                  .getDeclaredMethod(StringDecoder.decode("",
                  (char) (CharKeyC.nextInt() ^ 0xfcf45a51),
                  (char) (CharKeyD.nextInt() ^ 0x58d050ef),
                  (char) (CharKeyB.nextInt() ^ 0xe5c60b8)), char.class);
          Object hiArgs[] = new Object[] {c1};
          Object hiRes;
          try
          {
              hiRes = hiMethod.invoke(null, hiArgs);
          }
          catch (InvocationTargetException iteHi)
          {
              throw iteHi.getCause();
          }
          int hi = (Integer) hiRes;

          char c2 = hexString.charAt(j + 1);

          Method loMethod = Class.forName(StringDecoder.decode("",
                  (char) (CharKeyD.nextInt() ^ 0x58d05015),
                  (char) (CharKeyC.nextInt() ^ 0xfcf45aac)))
                  .getDeclaredMethod(StringDecoder.decode("",
                  (char) (CharKeyD.nextInt() ^ 0x58d05001),
                  (char) (CharKeyC.nextInt() ^ 0xfcf45aaa)), char.class);
          Object loArgs[] = new Object[] {c2};
          Object loRes;
          try
          {
              loRes = loMethod.invoke(null, loArgs);
          }
          catch (InvocationTargetException iteLo)
          {
              throw iteLo.getCause();
          }
          int lo = (Integer) loRes;

          // Worked case: hi 10 and lo 15 give 10*16+15 = 175, which the byte cast wraps to -81.
          result[(j / 2)] = ((byte)(hi * 16 + lo));
          // Stepping by two keeps j even, so j / 2 fills result in order from index 0.
          j += 2;
          int multiplier = stateB;
          int addend = stateA;
          // computed before the state reset below
          int product = (multiplier + addend) * multiplier;
          int mod = modulus;
          // Both tests use the same value, since (m+a)*m equals m*(a+m), so they always agree;
          // under stateA 1 and modulus 2 both are false.
          if (multiplier * (addend + multiplier) % mod != 0)
          {
            stateB = 39;
            stateC = 98;
          }
          if (product % mod != 0)
          {
            Method methResult1 = Class.forName(StringDecoder.decode("",
                    (char) (CharKeyA.nextInt() ^ 0xb86ed7f5),
                    (char) (CharKeyA.nextInt() ^ 0xb86ed749),
                    (char) (CharKeyB.nextInt() ^ 0xe5c60bb)))
                    .getMethod(StringDecoder.decode("",
                    (char) (CharKeyB.nextInt() ^ 0xe5c6004),
                    (char) (CharKeyA.nextInt() ^ 0xb86ed7ac)), new Class[0]);
            Object argsResult1[] = new Object[] {};
            Object res1;
            try
            {
                res1 = methResult1.invoke(null, argsResult1);
            }
            catch (InvocationTargetException iteX1)
            {
                throw iteX1.getCause();
            }
            stateB = (Integer) res1;
            stateC = 87;
          }
      }
      return result;
    }

    /**
     * Two characters per input byte, high nibble first, so the builder is sized to exactly
     * bytes.length * 2 and an empty array gives an empty string. The method declares no
     * exceptions, so checked ones from the reflective calls leave through rethrow.
     */
    public static String bytesToHex(byte[] bytes)
    {
      try
      {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        int first = stateB;
        // Under stateA 1 and modulus 2 this product is even, so the branch is skipped, and the
        // same holds for the next test.
        if (first * (stateA + first) % modulus != 0)
        {
            stateB = 29;
            Method methResult = Class.forName(StringDecoder.decode("",
                    (char) (CharKeyD.nextInt() ^ 0x58d0506a),
                    (char) (CharKeyC.nextInt() ^ 0xfcf45aad)))
                    .getMethod(StringDecoder.decode("",
                    (char) (CharKeyD.nextInt() ^ 0x58d050e4),
                    (char) (CharKeyB.nextInt() ^ 0xe5c60be)), new Class[0]);
            Object argsResult[] = new Object[] {};
            Object res;
            try
            {
                res = methResult.invoke(null, argsResult);
            }
            catch (InvocationTargetException iteX)
            {
                throw iteX.getCause();
            }
            stateC = (Integer) res;
        }
        int second = stateB;
        if (second * (stateA + second) % modulus != 0)
        {
            stateB = 38;
            stateC = 47;
        }
        int length = bytes.length;
        int l = 0;
        // byte loop
        while (l < length)
        {
            byte b = bytes[l];
            // The shift sign-extends negative bytes and the mask keeps only the low four bits: for
            // -81 (0xAF), -81 >> 4 is -6 and -6 & 0xF is 10, while -81 & 0xF is 15.
            sb.append(hexDigits[(b >> 4 & 0xF)]);
            sb.append(hexDigits[(b & 0xF)]);
            l++;
            int current = stateB;
            // Runs once per byte, after that byte's two characters are appended, and its Integer
            // result takes the place of stateA in the test below.
            Method methResult1 = Class.forName(StringDecoder.decode("",
                    (char) (CharKeyD.nextInt() ^ 0x58d050cf),
                    (char) (CharKeyA.nextInt() ^ 0xb86ed762),
                    (char) (CharKeyC.nextInt() ^ 0xfcf45aa8)))
                    .getMethod(StringDecoder.decode("",
                    (char) (CharKeyC.nextInt() ^ 0xfcf45abc),
                    (char) (CharKeyC.nextInt() ^ 0xfcf45aac)), new Class[0]);
            Object argsResult1[] = new Object[] {};
            Object res1;
            try
            {
                res1 = methResult1.invoke(null, argsResult1);
            }
            catch (InvocationTargetException iteX1)
            {
                throw iteX1.getCause();
            }
            catch (Exception ex1)
            {
                throw ex1;
            }
            // The parity follows from res1: an odd res1 makes current and res1+current differ in
            // parity, so the product is even and the branch is skipped. An even res1 leaves the
            // product's parity equal to current's, for example current 75 and res1 2 give 75*77 =
            // 5775, which is odd, so the branch runs.
            if (current * (((Integer) res1).intValue() + current) % modulus != 0)
            {
                Method methResult2 = Class.forName(StringDecoder.decode("",
                        (char) (CharKeyD.nextInt() ^ 0x58d0506f),
                        (char) (CharKeyD.nextInt() ^ 0x58d05064)))
                        .getMethod(StringDecoder.decode("",
                        (char) (CharKeyB.nextInt() ^ 0xe5c60a8),
                        (char) (CharKeyD.nextInt() ^ 0x58d050a2),
                        (char) (CharKeyC.nextInt() ^ 0xfcf45aab)), new Class[0]);
                Object argsResult2[] = new Object[] {};
                Object res2;
                try
                {
                    res2 = methResult2.invoke(null, argsResult2);
                }
                catch (InvocationTargetException iteX2)
                {
                    throw iteX2.getCause();
                }
                catch (Exception ex2)
                {
                    throw ex2;
                }
                // Both stateB and stateC are replaced by invoked results here, so the next byte's
                // test starts from those values.
                stateB = (Integer) res2;

                Method methResult3 = Class.forName(StringDecoder.decode("",
                        (char) (CharKeyC.nextInt() ^ 0xfcf45a23),
                        (char) (CharKeyC.nextInt() ^ 0xfcf45aec),
                        (char) (CharKeyD.nextInt() ^ 0x58d0506c)))
                        .getMethod(StringDecoder.decode("",
                        (char) (CharKeyA.nextInt() ^ 0xb86ed7a3),
                        (char) (CharKeyD.nextInt() ^ 0x58d05069)), new Class[0]);
                Object argsResult3[] = new Object[] {};
                Object res3;
                try
                {
                    res3 = methResult3.invoke(null, argsResult3);
                }
                catch (InvocationTargetException iteX3)
                {
                    throw iteX3.getCause();
                }
                catch (Exception ex3)
                {
                    throw ex3;
                }
                stateC = (Integer) res3;
            }
        }
        return sb.toString();
      }
      catch (Throwable undeclared)
      {
        throw rethrow(undeclared);
      }
    }

    /**
     * Maps '0' to '9' to 0 to 9 and 'A' to 'F' or 'a' to 'f' to 10 to 15, for example 'c' gives 10
     * + 2 = 12; any other character returns -1.
     */
    private static int hexDigitValue(char digit)
    {
      if (('0' <= digit) && (digit <= '9')) {
        return digit - '0';
      }
      if (('A' <= digit) && (digit <= 'F')) {
        return 10 + (digit - 'A');
      }
      if (('a' <= digit) && (digit <= 'f')) {
        return 10 + (digit - 'a');
      }
      return -1;
    }

    public static int getKeyB() {
        return 1;
    }
    public static int getKeyA() {
        return 59;
    }

    // Throws any Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as is; the
        // RuntimeException return type lets callers write throw rethrow(x), so the compiler treats
        // the call as ending that path.
        throw (T) thrown;
    }
}
