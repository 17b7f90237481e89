package app.keystore

/**
 * Thrown when a system service is asked for by a manager class that has no known service name.
 */
class UnsupportedServiceException(serviceClassName: String) : IllegalArgumentException(serviceClassName)
