/*
 * Concrete subclass of the library's ManualOpeningTrigger that adds no behavior.
 */
package com.alraria.mobilesdk.adapter.mobilekeys

import com.assaabloy.mobilekeys.api.ble.ManualOpeningTrigger

class Trigger : ManualOpeningTrigger()
