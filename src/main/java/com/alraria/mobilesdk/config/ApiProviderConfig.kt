package com.alraria.mobilesdk.config

/**
 * Describes an [ApiProvider] configuration.
 * @param id the ID of the configuration.
 * @param description a description of the configuration.
 * @param backendApiVersion the version of the backend API.
 */
data class ApiProviderConfig(
    val id: String,
    val description: String,
    val backendApiVersion: String
)
