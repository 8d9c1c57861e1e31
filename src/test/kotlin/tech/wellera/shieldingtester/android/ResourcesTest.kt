/*
 * Checks that the compiled resources match the committed R class. Each field of each nested R type
 * is looked up by name in the compiled resources, and its value must equal the id found. The test
 * then loads one font, drawable, raw sound and the navigation graph.
 */
package tech.wellera.shieldingtester.android

import android.media.MediaPlayer
import androidx.core.content.res.ResourcesCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ResourcesTest : AppTest() {
    /** Every resource the app defines has the id that the committed R.java gives it. */
    @Test
    fun theCompiledResourcesKeepTheIdsOfRJava() {
        var defined = 0
        for (type in R::class.java.classes) {
            // aapt 10 has no navigation type: the graph is compiled as a transition.
            val compiledType = if (type.simpleName == "navigation") "transition" else type.simpleName
            for (field in type.fields) {
                // Style fields use underscores where the compiled style names use dots.
                val name = if (type.simpleName == "style") field.name.replace('_', '.') else field.name
                val id = context.resources.getIdentifier(name, compiledType, context.packageName)
                // Names with no compiled resource are skipped. Instead, more than 200 matches are
                // required at the end.
                if (id == 0) continue
                // A failure message names the type and resource, so a mismatch is easy to find.
                assertEquals("$compiledType/$name", field.getInt(null), id)
                defined++
            }
        }
        assertTrue(defined > 200)
        assertNotNull(ResourcesCompat.getFont(context, R.font.montserrat_semibold))
        assertNotNull(context.getDrawable(R.drawable.ic_result_test_not_blocked))
        assertNotNull(MediaPlayer.create(context, R.raw.radar))
        assertEquals(R.navigation.navigation_instaanalytics, context.resources.getIdentifier("navigation_instaanalytics", "transition", context.packageName))
    }
}
