package app.keystore;

import java.util.List;

/**
 * The vault as a card session uses it: its applications, its key material, the change set a command
 * builds ({@link CommandState}) and the last authentication record.
 */
public interface ElementConfig {
    ApplicationSettings getSettings();

    SafeOptional<SeosApplication> findApplication(byte[] oidData);

    List<SeosApplication> listApplications();

    default boolean containsApplication(byte[] oidData) {
        return findApplication(oidData).isPresent();
    }

    /** Writes a command's changes; ACCEPT or PENDING when they were taken. */
    CommandState.Status apply(CommandState state);

    /** A fresh change set for a command, applied with {@link #apply}. */
    default CommandState getCommandState() {
        return new CommandState();
    }

    KeysetRecord getKeysetRecord();

    void reset();
}
