/*
 * Declares one setter that takes the environment URL to use.
 */
package com.alraria.mobilesdk.spi

import java.net.URL

interface EnvironmentUrlSettingPort {
    fun setEnvironmentUrl(url: URL)
}
