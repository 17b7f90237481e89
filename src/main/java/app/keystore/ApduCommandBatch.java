package app.keystore;

import com.assaabloy.seos.access.apdu.ApduCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApduCommandBatch {

    private final List<ApduCommand> commands = new ArrayList<>();

    /**
     * Creates a batch from a list of APDU commands in hex string format.
     *
     * @param apduCommands list of APDU commands in hex string format
     * @return batch holding the parsed APDU commands
     */
    public static ApduCommandBatch fromHexStrings(final List<String> apduCommands) {
        final ApduCommandBatch commandBatch = new ApduCommandBatch();
        for (String apduCommand : apduCommands) {
            commandBatch.add(ApduCommand.parseHexString(apduCommand));
        }
        return commandBatch;
    }

    /**
     * Clears the batch from the stored APDU commands.
     */
    public void clear() {
        commands.clear();
    }

    /**
     * Returns an unmodifiable view of the stored APDU commands.
     *
     * @return an unmodifiable view of the stored APDU commands
     */
    public List<ApduCommand> getCommands() {
        return Collections.unmodifiableList(commands);
    }

    /**
     * Indicates whether the batch is empty or has any APDU command.
     *
     * @return true if no APDU commands have been added, else false
     */
    public boolean isEmpty() {
        return commands.isEmpty();
    }

    /**
     * Adds an APDU command to the batch.
     *
     * @param apduCommand APDU command
     */
    public void add(final ApduCommand apduCommand) {
        commands.add(apduCommand);
    }
}
