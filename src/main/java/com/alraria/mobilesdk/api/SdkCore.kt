package com.alraria.mobilesdk.api

/**
 * AlrariaMobileSdk.instance() returns this type, so adding a parent interface widens that public
 * API.
 */
interface SdkCore : SdkInit,
    OperatingDeviceActivationStatus,
    OperatingDeviceActivating,
    LockClaiming,
    LockDiscoveryStarting,
    LockDiscoveryStopping,
    LockConnecting,
    LockDisconnecting,
    LockUnlocking,
    LockLocking,
    ClaimableLocksFetching,
    AccessFetching,
    FirmwareCheck,
    FirmwareDownload,
    FirmwareUpdate,
    LockKeepAlive,
    LockEventListening
