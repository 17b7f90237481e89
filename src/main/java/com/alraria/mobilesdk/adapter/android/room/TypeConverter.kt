/*
 * Converts the SDK's value types to and from column values that Room can store, and Room calls the
 * annotated methods whenever it reads or writes an entity field of one of those types. Each binary
 * type is written as its encoded bytes and rebuilt by passing those bytes to its constructor, and
 * null passes through as null for every nullable pair. Delegation lists are first mapped to a
 * database model whose start and end are strings, and that model list is stored as a single Gson
 * JSON string.
 */
package com.alraria.mobilesdk.adapter.android.room

import androidx.room.TypeConverter as RoomTypeConverter
import com.alraria.mobilesdk.model.Certificate
import com.alraria.mobilesdk.model.CertificateDelegation
import com.alraria.mobilesdk.model.CertificateRequestDetails
import com.alraria.mobilesdk.model.CertificateSerialNumber
import com.alraria.mobilesdk.model.Csr
import com.alraria.mobilesdk.model.PublicKey
import com.alraria.mobilesdk.model.Signature
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.time.OffsetDateTime

internal class TypeConverter {

    @RoomTypeConverter
    fun signedCsrToByteArray(value: Csr): ByteArray {
        return value.encoded
    }

    @RoomTypeConverter
    fun byteArrayToSignedCsr(value: ByteArray): Csr {
        return Csr(value)
    }

    @RoomTypeConverter
    fun certificateToByteArray(value: Certificate?): ByteArray? {
        return value?.encoded
    }

    @RoomTypeConverter
    fun byteArrayToCertificate(value: ByteArray?): Certificate? {
        return value?.let { Certificate(it) }
    }

    @RoomTypeConverter
    fun publicKeyToByteArray(value: PublicKey?): ByteArray? {
        return value?.encoded
    }

    @RoomTypeConverter
    fun byteArrayToPublicKey(value: ByteArray?): PublicKey? {
        return value?.let { PublicKey(it) }
    }

    @RoomTypeConverter
    fun signatureToByteArray(value: Signature?): ByteArray? {
        return value?.encoded
    }

    @RoomTypeConverter
    fun byteArrayToSignature(value: ByteArray?): Signature? {
        return value?.let { Signature(it) }
    }

    @RoomTypeConverter
    fun certificateSerialNumberToByteArray(value: CertificateSerialNumber?): ByteArray? {
        return value?.encoded
    }

    @RoomTypeConverter
    fun byteArrayToCertificateSerialNumber(value: ByteArray?): CertificateSerialNumber? {
        return value?.let { CertificateSerialNumber(it) }
    }

    @RoomTypeConverter
    fun certificateRequestDetailsToByteArray(value: CertificateRequestDetails?): ByteArray? {
        return value?.encoded
    }

    @RoomTypeConverter
    fun byteArrayToCertificateRequestDetails(value: ByteArray?): CertificateRequestDetails? {
        return value?.let { CertificateRequestDetails(it) }
    }

    @RoomTypeConverter
    fun lockCertificateDelegationListToString(value: List<CertificateDelegation>?): String? {
        // Writing maps each delegation to the database model and serializes the result with the
        // shared list type; a null list stays null instead of becoming the text null.
        val gson = Gson()
        return value?.delegationListToDatabaseModels()?.let { gson.toJson(it, type ) }
    }

    @RoomTypeConverter
    fun stringToLockCertificateDelegationList(value: String?): List<CertificateDelegation>? {
        val gson = Gson()
        // Gson builds LockCertificateDelegationDatabaseModel elements only because the
        // parameterized type names the element class; each element is then turned back into a
        // CertificateDelegation, with its timestamps parsed from the stored strings.
        return value?.let {
            gson
                .fromJson<List<LockCertificateDelegationDatabaseModel>>(it, type)
                .modelsListToDelegations()
        }
    }

    private fun List<CertificateDelegation>.delegationListToDatabaseModels(): List<LockCertificateDelegationDatabaseModel> {
        return map { it.mapDelegation() }
    }

    private fun List<LockCertificateDelegationDatabaseModel>.modelsListToDelegations(): List<CertificateDelegation> {
        return map { it.mapModel() }
    }

    /**
     * Built with TypeToken.getParameterized because List::class.java alone erases the element
     * type, and Gson would then read each element as a generic map rather than as the model class.
     */
    private val type: Type = TypeToken
        .getParameterized(List::class.java, LockCertificateDelegationDatabaseModel::class.java)
        .type

    companion object {
        private fun LockCertificateDelegationDatabaseModel.mapModel(): CertificateDelegation {
            return CertificateDelegation(
                basePermissionId = this.basePermissionId,
                end = OffsetDateTime.parse(this.end),
                start = OffsetDateTime.parse(this.start),
                delegation = this.delegation,
            )
        }

        private fun CertificateDelegation.mapDelegation(): LockCertificateDelegationDatabaseModel {
            return LockCertificateDelegationDatabaseModel(
                basePermissionId = this.basePermissionId,
                end = this.end.toString(),
                start = this.start.toString(),
                delegation = this.delegation,
            )
        }
    }
}
