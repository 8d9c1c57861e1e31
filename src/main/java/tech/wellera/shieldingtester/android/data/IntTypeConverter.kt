/*
 * Room converter pair that stores a List<Int> as a JSON array string and parses it back with Gson.
 */
package tech.wellera.shieldingtester.android.data

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class IntTypeConverter {
    @TypeConverter
    fun saveIntList(list: List<Int>): String {
        return Gson().toJson(list)
    }

    @TypeConverter
    fun getIntList(list: String): List<Int> {
        // The TypeToken keeps the Int element type, which erasure would otherwise drop.
        val listType = object : TypeToken<ArrayList<Int>>() {}.type
        return Gson().fromJson(list, listType)
    }
}
