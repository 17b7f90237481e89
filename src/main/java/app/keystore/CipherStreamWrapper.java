package app.keystore;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * A CipherInputStream whose available() passes through the wrapped stream's count instead of the
 * cipher's buffered output.
 */
public class CipherStreamWrapper extends CipherInputStream {

    public static int seedA = 23;
    public static int seedB = 2;
    public static int seedC = 1;

    public CipherStreamWrapper(InputStream inputStream, Cipher cipher) {
        super(inputStream, cipher);
    }

    public static int getSeedOne() {
        return 1;
    }

    public static int getSeedNinetyEight() {
        return 98;
    }

    public static int getSeedTwo() {
        return 2;
    }

    // Reports what the wrapped stream has available, not the cipher's buffered output
    @Override
    public int available() throws IOException {
        return in.available();
    }
}
