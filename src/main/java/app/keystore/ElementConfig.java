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

    boolean containsApplication(byte[] oidData);

    /** Writes a command's changes; ACCEPT or PENDING when they were taken. */
    CommandState.Status apply(CommandState state);

    CommandState getCommandState();

    KeysetRecord getKeysetRecord();

    void reset();
}
