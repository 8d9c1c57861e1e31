package tech.wellera.shieldingtester.android.ui

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

// Supplies the fragment itself as both view model store owner and saved state registry owner.
class FragmentAutentificationOwner(private val thisViewModel: Fragment) : () -> ViewModelOwner {
    /**
     * Passing the fragment in both roles scopes the view model to this fragment rather than its
     * activity, so it is not shared with sibling fragments.
     */
    override fun invoke() = ViewModelOwner.from(thisViewModel, thisViewModel)
}
