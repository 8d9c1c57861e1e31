/*
 * Converts test results between FormattedTestModel, whose signal readings are Int lists, and
 * TestModel, which stores each list as a JSON string for the database. It also detects the app
 * variant from the package name. Saving uses toDataBaseFormat and loading uses
 * toFormattedTestModel, so the two must stay symmetric.
 */
package tech.wellera.shieldingtester.android.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import tech.wellera.shieldingtester.android.data.FormattedTestModel
import tech.wellera.shieldingtester.android.data.TestModel

object Utils {

    //WHEN SAVING TO DATABASE WE ARE USING HERE WAYS TO CONVERT SIGNAL FORM LISTS -> TO STRING AND OTHER WAY BACK
    fun FormattedTestModel.toDataBaseFormat(): TestModel {
        // Arguments are positional, and TestModel puts the flags before the times while
        // FormattedTestModel takes them after, so match positions when adding fields. A wifi list
        // [-60, -72] is stored as "[-60,-72]".
        return TestModel(
            this.uid,
            Gson().toJson(this.wifiSignalDbm),
            Gson().toJson(this.cellSignalDbm),
            Gson().toJson(this.blSignalDbm),
            Gson().toJson(this.micSignalDb),
            wifiBlocked,
            cellBlocked,
            blBlocked,
            micMuted,
            startTime,
            endTime,
            note
        )
    }

    //WHEN GETTING IT, WE CONVERT THE STRINGS BACK TO LISTS
    fun TestModel.toFormattedTestModel(): FormattedTestModel {
        return FormattedTestModel(
            mUid,
            getIntList(mWifiSignalDbm),
            getIntList(mCellSignalDbm),
            getIntList(mBlSignalDbm),
            getIntList(mMicSignalDb),
            mStartTime,
            mEndTime,
            mWifiBlocked,
            mCellBlocked,
            mBlBlocked,
            mMicMuted,
            note
        )
    }

    /**
     * A TypeToken carries the generic element type that runtime erasure would otherwise lose, so
     * "[-60,-72]" parses back into a list of Ints.
     */
    private fun getIntList(list: String): List<Int> {
        val type: Type = object : TypeToken<ArrayList<Int?>?>() {}.type
        return Gson().fromJson(list, type)
    }


    fun isShieldApp(context: Context): Boolean {
        return context.packageName.contains(Constants.SHIELD_PACKAGE)
    }

    fun isNoiseApp(context: Context): Boolean {
        return context.packageName.contains(Constants.NOISE_PACKAGE)
    }
}
