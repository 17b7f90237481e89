package app.keystore;

/** One command, parsed by its factory, run against the card session: it gives the response to send. */
public interface AkeStep {
    AkeResult process(CommandContext context);
}
