/*
 * Supplies one default entry to KeyedError, keyed by a string that the companion object builds
 * once and mapped to the value 1.
 */
package app.keystore

internal class DefaultSettings : KeyedError(Names.PARAM_KEY) {

    override val defaults: Map<String, Number>
        get() = mapOf(SettingKeyReader.readSettingKey() to 1)

    companion object SettingKeyReader {
        // Built by passing an empty string and three characters, each an xor of a helper result
        // with a constant, to a helper; the init block below runs after this initializer, so its
        // value replaces this one.
        private var settingKey: String = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7fc.toInt()).toChar(),
                (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a9f.toInt()).toChar(),
                (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05068).toChar())

        init {
            settingKey = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05026).toChar(),
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7ae.toInt()).toChar(),
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7ad.toInt()).toChar())
        }

        fun readSettingKey(): String {
            return settingKey
        }
    }
}
