package tech.wellera.shieldingtester.android

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the README's start command. It starts the app as Android does (with the backend
 * stand-in of stubs/ on this machine), lets the loader, tutorial and express test run, and prints
 * what each screen shows; the windows are saved as target/screen-*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        println("backend stand-in: ${Backend.url}")
        launch()
        show("loader")
        waitForText(text(R.string.tutorial_skip))
        show("tutorial")
        click(text(R.string.tutorial_skip))
        waitForText(text(R.string.express_preparation))
        show("express-test")
    }

    private fun show(name: String) {
        println("[$name] " + texts().joinToString(" | "))
        scenario!!.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screen-$name.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("[$name] window saved as $file")
        }
    }
}
