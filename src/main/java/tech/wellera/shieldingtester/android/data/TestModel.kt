/*
 * Room entity for one test row: a signal reading per channel kept as text, a blocked or muted flag
 * per channel, start and end times, and a note.
 */
package tech.wellera.shieldingtester.android.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * With autoGenerate, leaving mUid at 0 lets Room assign the key on insert.
 */
@Entity(tableName = "table_test")
data class TestModel(
    @PrimaryKey(autoGenerate = true)
    var mUid: Int = 0,

    @ColumnInfo(name = "wifi_power")
    var mWifiSignalDbm: String = "",

    @ColumnInfo(name = "cell_power")
    var mCellSignalDbm: String = "",

    @ColumnInfo(name = "bluetooth_power")
    var mBlSignalDbm: String = "",

    @ColumnInfo(name = "microphone_power")
    var mMicSignalDb: String = "",

    @ColumnInfo(name = "wifi_blocked")
    var mWifiBlocked: Boolean = false,


    @ColumnInfo(name = "cell_blocked")
    var mCellBlocked: Boolean = false,

    @ColumnInfo(name = "bluetooth_blocked")
    var mBlBlocked: Boolean = false,

    @ColumnInfo(name = "microphone_muted")
    var mMicMuted: Boolean = false,

    @ColumnInfo(name = "start_time")
    var mStartTime: Long = 0L,

    @ColumnInfo(name = "end_time")
    var mEndTime: Long = 0L,

    @ColumnInfo(name = "note")
    var note: String = ""
) : Serializable {
    @Ignore
    var id: Int? = null
}
