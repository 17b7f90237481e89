/*
 * Holds the operational and manufacturing certificates as a pair, and compares, hashes and prints
 * by both.
 */
package com.alraria.mobilesdk.model

class InstalledCertificatesModel(
    operationalCertificate: Certificate,
    manufacturingCertificate: Certificate,
) {
    /**
     * The setter is private and no member of this class reassigns either property, so both keep
     * the values passed to the constructor.
     */
    var operationalCertificate: Certificate = operationalCertificate
        private set

    var manufacturingCertificate: Certificate = manufacturingCertificate
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InstalledCertificatesModel) return false
        if (operationalCertificate != other.operationalCertificate) return false
        if (manufacturingCertificate != other.manufacturingCertificate) return false
        return true
    }

    override fun hashCode(): Int {
        // Equality and hashing of the model depend on Certificate's own equals and hashCode for
        // both fields.
        var result = operationalCertificate.hashCode()
        result = 31 * result + manufacturingCertificate.hashCode()
        return result
    }

    override fun toString(): String {
        return "InstalledCertificatesModel(operationalCertificate=$operationalCertificate, manufacturingCertificate=$manufacturingCertificate)"
    }
}
