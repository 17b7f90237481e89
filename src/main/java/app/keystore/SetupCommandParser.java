/*
 * Turns a setup command's JSON into the matching SetupCommand subclass. It parses the text twice,
 * first with JsonParser to read the type field and map it to a SetupCommandType, then with Gson to
 * bind the whole text to the class registered for that type in COMMAND_CLASSES. The class table is
 * built once in the static initializer and only read afterward.
 */
package app.keystore;

import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.Personalize;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.RunCdmSession;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommandType;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * A utility class for parsing setup commands from a JSON string. The parser will parse the JSON
 * string and return the appropriate {@link SetupCommand}.
 */
public class SetupCommandParser {

    private static final String DECODED_TEXT = StringDecoder.decodeWithThreeKeys("", (char) (CharKeyB.key() ^ 0xe5c60b0), (char) (XorKeySourceB.key() ^ 0x58d05078), (char) (XorKeySourceC.key() ^ 0xfcf45aad));
    private static final Map<SetupCommandType, Class<? extends SetupCommand>> COMMAND_CLASSES;

    static {
        Map<SetupCommandType, Class<? extends SetupCommand>> aMap = new HashMap<>();
        aMap.put(SetupCommandType.PERSONALIZE, Personalize.class);
        aMap.put(SetupCommandType.CDM, RunCdmSession.class);
        aMap.put(SetupCommandType.POLL, PollForMoreData.class);
        aMap.put(SetupCommandType.AKE, AkeCommand.class);
        COMMAND_CLASSES = aMap;
    }

    /**
     * The private constructor keeps this static-only utility from being instantiated.
     */
    private SetupCommandParser() { }

    public static SetupCommand parseCommand(String json) {
        SetupCommandType commandType = parseCommandType(json);
        Class<? extends SetupCommand> type = COMMAND_CLASSES.get(commandType);
        // A command type that has no registered class is rejected with an IllegalArgumentException
        // that names the type.
        if (type == null) {
            throw new IllegalArgumentException(StringDecoder.decodeWithTwoKeys("", (char) (XorKeySourceC.key() ^ 0xfcf45a5e), (char) (CharKeyB.key() ^ 0xe5c60ba)) + commandType);
        }
        Gson gson = new Gson();
        // Gson binds the whole JSON text, including the type field, to the chosen class.
        return gson.fromJson(json, type);
    }

    private static SetupCommandType parseCommandType(String json) {
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(json);
        // Input whose top level is not a JSON object makes this call throw.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonElement type = jsonObject.get(StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.key() ^ 0xb86ed70a), (char) (CharKeyC.key() ^ 0xb86ed746), (char) (CharKeyC.key() ^ 0xb86ed7ad)));
        // A missing type field leaves type null, so getAsString throws; an unknown type name makes
        // valueOf throw IllegalArgumentException.
        return SetupCommandType.valueOf(type.getAsString());
    }
}
