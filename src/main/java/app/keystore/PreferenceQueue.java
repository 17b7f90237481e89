/*
 * Holds at most one CommandPacket, stored as strings in a private SharedPreferences file so that
 * it lasts beyond the process. offer writes the packet's fields only when the slot is empty, peek
 * rebuilds a packet from the stored strings, and poll returns that packet and then removes stored
 * entries. size gives 0 or 1 depending on whether one stored string exists, and isEmpty, iterator
 * and offer all depend on it. The preferences are reopened by name on each access, so instances
 * built from the same Context share one slot.
 */
package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.AbstractQueue;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

public class PreferenceQueue extends AbstractQueue<CommandPacket> implements Queue<CommandPacket> {

    private final Context context;

    public PreferenceQueue(Context context) {
        this.context = context;
    }

    public static final String SEPARATOR = StringDecoder.decode("",
            (char) (FirstCharMask.value() ^ 0xfcf45aa9),
            (char) (FirstCharMask.value() ^ 0xfcf45ae8),
            (char) (0xfcf45aa9 ^ FirstCharMask.value()));
    public static final String PREFS_FILE_NAME = StringDecoder.decodeAlt("",
            (char) (SecondCharMask.value() ^ 0x58d0504b),
            (char) (FirstCharMask.value() ^ 0xfcf45aae));
    public static final String KEY_PRESENT = StringDecoder.decodeAlt("",
            (char) (ThirdCharMask.value() ^ 0xb86ed7c7),
            (char) (FourthCharMask.value() ^ 0xe5c60b8));
    public static final String KEY_PAYLOAD = StringDecoder.decode("",
            (char) (ThirdCharMask.value() ^ 0xb86ed72e),
            (char) (FirstCharMask.value() ^ 0xfcf45a60),
            (char) (SecondCharMask.value() ^ 0x58d0506d));

    @Override
    public void clear() {
        SharedPreferences preferences = getPreferences();
        // commit writes synchronously and removes every entry in this preferences file, not only
        // the queue's entries.
        preferences.edit().clear().commit();
    }

    @Override
    public Iterator<CommandPacket> iterator() {
        // Iteration yields the single stored packet or nothing. Removing through the returned
        // iterator never changes the stored entries.
        List<CommandPacket> list = isEmpty() ? Collections.<CommandPacket>emptyList() : Arrays.asList(peek());
        return list.iterator();
    }

    @Override
    public int size() {
        boolean containsKey = getPreferences().getString(StringDecoder.decode("",
                (char) (SecondCharMask.value() ^ 0x58d050f9),
                (char) (SecondCharMask.value() ^ 0x58d050a0),
                (char) (FirstCharMask.value() ^ 0xfcf45aaf)), null) != null;
        // Only the presence of this one string counts and the other fields play no part, so size
        // is never above 1.
        return containsKey ? 1 : 0;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(StringDecoder.decodeAlt("",
                (char) (FourthCharMask.value() ^ 0xe5c60cc),
                (char) (FourthCharMask.value() ^ 0xe5c60b8)), Context.MODE_PRIVATE);
    }

    @Override
    public CommandPacket peek() {
        SharedPreferences preferences = getPreferences();
        String payload = preferences.getString(StringDecoder.decode("",
                (char) (SecondCharMask.value() ^ 0x58d050d6),
                (char) (ThirdCharMask.value() ^ 0xb86ed70e),
                (char) (SecondCharMask.value() ^ 0x58d0506c)), null);
        String apduCommands = preferences.getString(StringDecoder.decodeAlt("",
                (char) (SecondCharMask.value() ^ 0x58d05041),
                (char) (SecondCharMask.value() ^ 0x58d0506b)), null);
        String filterConfig = preferences.getString(StringDecoder.decodeAlt("",
                (char) (FirstCharMask.value() ^ 0xfcf45ad7),
                (char) (0x58d0506b ^ SecondCharMask.value())), null);
        CommandPacket commandPacket = null;
        // When the checked string is absent, null is returned even if other fields are stored. The
        // other two values may be null and are passed on as they are, with the filter string going
        // through FilterConfig.Parser.parse.
        if (payload != null) {
            commandPacket = new CommandPacket(apduCommands, payload, FilterConfig.Parser.parse(filterConfig));
        }
        return commandPacket;
    }

    @Override
    public CommandPacket poll() {
        CommandPacket commandPacket = peek();
        // Entries are removed only when a packet was read, and the removal is committed before
        // returning, so a following peek sees the change.
        if (commandPacket != null) {
            SharedPreferences preferences = getPreferences();
            preferences.edit()
                    .remove(StringDecoder.decode("",
                            (char) (ThirdCharMask.value() ^ 0xb86ed7d0),
                            (char) (SecondCharMask.value() ^ 0x58d050e9),
                            (char) (FirstCharMask.value() ^ 0xfcf45aa9)))
                    .remove(StringDecoder.decodeAlt("",
                            (char) (FirstCharMask.value() ^ 0xfcf45ad7),
                            (char) (FourthCharMask.value() ^ 0xe5c60bd))).commit();
        }
        return commandPacket;
    }

    @Override
    public boolean offer(CommandPacket commandPacket) {
        if (commandPacket == null) {
            throw new IllegalArgumentException(StringDecoder.decode("",
                    (char) (SecondCharMask.value() ^ 0x58d050df),
                    (char) (FourthCharMask.value() ^ 0xe5c60c7),
                    (char) (ThirdCharMask.value() ^ 0xb86ed7ab)));
        }
        // A second packet is refused by returning false rather than throwing. AbstractQueue.add
        // turns this false into an IllegalStateException.
        if (!isEmpty()) {
            return false;
        }
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        String keyId = commandPacket.getKeyId();
        SharedPreferences.Editor edit2 = edit.putString(StringDecoder.decodeAlt("",
                (char) (FourthCharMask.value() ^ 0xe5c6016),
                (char) (FirstCharMask.value() ^ 0xfcf45aab)), keyId);
        String payload = commandPacket.getPayload();
        SharedPreferences.Editor edit3 = edit2.putString(StringDecoder.decodeAlt("",
                (char) (ThirdCharMask.value() ^ 0xb86ed7f4),
                (char) (ThirdCharMask.value() ^ 0xb86ed7a8)), payload);
        // The filter config is stored through toString, and peek later feeds it back through
        // FilterConfig.Parser.parse. All three puts share one editor and reach storage in a single
        // commit.
        String filterConfig = commandPacket.getFilterConfig().toString();
        edit3.putString(StringDecoder.decodeAlt("",
                (char) (ThirdCharMask.value() ^ 0xb86ed772),
                (char) (SecondCharMask.value() ^ 0x58d0506a)), filterConfig).commit();
        return true;
    }
}
