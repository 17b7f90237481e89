package app.keystore

/** How `KeyMigrator` names a migration step in its reports: by its class. */
object KeyInfoFormatter {
    fun format(record: KeyRecord): String = record.javaClass.simpleName
}
