package app.keystore

/**
 * A report for the SDK's statistics: what happened ([key]) and its values. Written from its
 * callers (`KeyedError` and its subclasses, `ErrorReporter`, `SessionListener`).
 */
interface ErrorConstants {
    val key: ErrorKey
    val values: Map<String, Any?>
    val defaults: Map<String, Number>

    interface ErrorKey {
        fun asText(): String
        fun asEventName(): String
    }

    enum class Type : ErrorKey {
        DEFAULT, TIMEOUT_ERROR, API_ERROR, API_TYPE, STRING_LIST_TYPE, EXCEPTION_TYPE, ELAPSED_TIME, LOAD_TIME, STORE_TIME, STATUS_CHANGED;

        override fun asText(): String = name
        override fun asEventName(): String = name
    }

    enum class ErrorKeys : ErrorKey {
        ERROR_TYPE, FIELD_TYPE;

        override fun asText(): String = name
        override fun asEventName(): String = name
    }

    /** The kinds of report the statistics always send (`EventStatisticsFilter`); their names are not in the tree. */
    enum class Kind : ErrorKey {
        KIND_A, KIND_B;

        override fun asText(): String = name
        override fun asEventName(): String = name
    }

    enum class ConfigCode : ErrorKey {
        DEFAULT_KEY_CONFIG, DEFAULT_STATUS, PENDING_STATUS, DEFAULT_CODE, OUT_OF_RANGE;

        override fun asText(): String = name
        override fun asEventName(): String = name

        companion object {
            /** The code of that name (`ErrorResponse` names one by its status). */
            @JvmStatic
            fun of(name: String): ConfigCode = valueOf(name)
        }
    }
}
