package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.spi.TimerStartingPort
import com.alraria.mobilesdk.spi.TimerStoppingPort

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Implements the [TimerStartingPort] and [TimerStoppingPort].
 */
internal class TimerAdapter(private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)) : TimerStartingPort, TimerStoppingPort
