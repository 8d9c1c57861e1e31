package tech.wellera.shieldingtester.android.ui

// Класс для обработки нажатия на иконку помощи
internal class GreetingHelpIconClick(
    private val fragment: FragmentExpressTest
) : () -> Unit {

    /**
     * Mirrors the help text click so either tap target reaches the help center.
     */
    override fun invoke() {
        // Логика перехода к центру помощи
        fragment.goToHelpCenter()
    }
}
