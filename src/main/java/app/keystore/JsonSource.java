package app.keystore;

import java.util.List;

/**
 * The registry a {@link ListedScanner} adds itself to, and whose scanner names it writes.
 */
public interface JsonSource {
    List<ListedScanner> getScanners();

    List<String> getScannerNames();
}
