/*
 * Holds one Serializable test record: integer reading lists for the wifi, cell, bl and mic
 * sources, start and end times, a blocked or muted flag for each source, and a note.
 */
package tech.wellera.shieldingtester.android.data

import java.io.Serializable

data class FormattedTestModel (
    var uid: Int = 0,
    var wifiSignalDbm: List<Int> = arrayListOf(),
    var cellSignalDbm: List<Int> = arrayListOf(),
    var blSignalDbm: List<Int> = arrayListOf(),
    var micSignalDb: List<Int> = arrayListOf(),
    var startTime: Long = 0L,
    var endTime: Long = 0L,
    var wifiBlocked: Boolean = false,
    var cellBlocked: Boolean = false,
    var blBlocked: Boolean = false,
    var micMuted: Boolean = false,
    var note: String = ""
): Serializable
