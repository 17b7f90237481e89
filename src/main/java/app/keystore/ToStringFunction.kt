/*
 * Function object returning toString of its argument, so a null argument gives the text "null".
 */
package app.keystore

class ToStringFunction : (Any?) -> String {
    override fun invoke(p1: Any?): String {
        return p1.toString()
    }

    companion object {
        val INSTANCE: ToStringFunction = ToStringFunction()
    }
}
