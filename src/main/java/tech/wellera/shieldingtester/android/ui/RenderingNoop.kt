/*
 * A callable that does nothing, for any place expecting a ()->Unit.
 */
package tech.wellera.shieldingtester.android.ui

object RenderingNoop:()->Unit{

    fun perform(){
    }

    override fun invoke() {
        perform()
    }

}
