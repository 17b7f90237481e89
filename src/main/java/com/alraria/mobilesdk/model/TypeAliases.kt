package com.alraria.mobilesdk.model

import java.util.UUID

typealias LockId = UUID
typealias SystemId = UUID
typealias PermissionId = UUID
typealias LockCertificateId = UUID
typealias AuditLogEntryId = UUID
typealias AuditLogEntryVersion = Int
