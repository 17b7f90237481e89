package app.keystore;

/**
 * Where {@link CommandSender} hands its send tasks.
 */
public interface JobDispatcher {
    void dispatch(CommandSendTask task);
}
