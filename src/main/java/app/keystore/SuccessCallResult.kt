package app.keystore

/** A job's end with no caller to tell (`KeyMigrator` run without a callback). */
class SuccessCallResult(override val isSuccess: Boolean) : CallResult {
    override fun deliver() {}
}
