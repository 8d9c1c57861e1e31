/*
 * Supplies a Koin ViewModelOwner that uses the same fragment as both its view-model store owner
 * and its saved-state owner.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

class FragmentViewModelOwner(val fragment: Fragment) : () -> ViewModelOwner{
    override fun invoke(): ViewModelOwner = ViewModelOwner.from(fragment, fragment)
}
