/*
 * Unchecked exception type that carries only a message string.
 */
package app.keystore

class InvalidInputException(message: String) : RuntimeException(message)
