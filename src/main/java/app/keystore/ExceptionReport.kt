/*
 * Records an exception as an exception-type keyed error. It pairs the exception's report text with
 * the description from ErrorSourceInfo. The extension below supplies that text, deferring to
 * ApiException's own form when it applies.
 */
package app.keystore

class ExceptionReport(errorSourceInfo: ErrorSourceInfo, e: Exception) : KeyedError(
    ErrorConstants.Type.EXCEPTION_TYPE,
    EXCEPTION_KEY to e.toReportString(),
    SOURCE_KEY to errorSourceInfo.describe()
) {
    /**
     * Both keys are decoded once, when the companion is initialized.
     */
    companion object {
        private var EXCEPTION_KEY = StringDecoder.decodeAlt("", (CharMasks.value() xor 0x58d05055).toChar(), (KeyMasks.value() xor 0xfcf45a23.toInt()).toChar(), (KeyMasks.value() xor 0xfcf45aab.toInt()).toChar())
        private var SOURCE_KEY = StringDecoder.decodeAlt("", (CharMasks.value() xor 0x58d05036).toChar(), (XorSeeds.value() xor 0xb86ed7ff.toInt()).toChar(), (XorSeeds.value() xor 0xb86ed7ad.toInt()).toChar())
    }
}

/** The report text of an exception: an [ApiException]'s own, else the exception's class and message. */
internal fun Exception.toReportString(): String =
    (this as? com.assaabloy.mobilekeys.api.internal.util.ApiException)?.toReportString() ?: toString()
