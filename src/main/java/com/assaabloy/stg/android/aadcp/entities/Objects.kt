/*
 * String constants naming the Session and Thing objects.
 */
package com.assaabloy.stg.android.aadcp.entities

object Objects {
    const val Session = "Session"
    const val Thing = "Thing"
}
