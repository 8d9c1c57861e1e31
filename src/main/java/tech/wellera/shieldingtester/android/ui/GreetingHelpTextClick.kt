package tech.wellera.shieldingtester.android.ui

// Класс для обработки нажатия на текст "Помощь"
internal class GreetingHelpTextClick(
    private val fragment: FragmentExpressTest
) : () -> Unit {

    /**
     * Shares the same target as the help icon, so the text and icon behave identically.
     */
    override fun invoke() {
        // Логика перехода к центру помощи
        fragment.goToHelpCenter()
    }
}
