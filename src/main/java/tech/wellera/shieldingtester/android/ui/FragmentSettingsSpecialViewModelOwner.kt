package tech.wellera.shieldingtester.android.ui

import androidx.fragment.app.Fragment

import org.koin.androidx.viewmodel.ViewModelOwner

class FragmentSettingsSpecialViewModelOwner(
    private val thisViewModel: Fragment,
) : () -> ViewModelOwner {
    override fun invoke(): ViewModelOwner {
        // The fragment serves as both store owner and state registry owner, so the view model
        // lives as long as the fragment.
        return ViewModelOwner.from(thisViewModel, thisViewModel)
    }
}
