package app.keystore

class Bytes2ToString(private val source: Bytes2) : Function0<String> {
    override fun invoke(): String = source.toString()
}
