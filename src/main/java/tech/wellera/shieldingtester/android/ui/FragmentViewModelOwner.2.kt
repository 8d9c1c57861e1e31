package tech.wellera.shieldingtester.android.ui

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

class FragmentViewModelOwner(val fragment:Fragment):() -> ViewModelOwner{
    override fun invoke(): ViewModelOwner {
        // The fragment serves as both store owner and saved-state registry owner.
        return ViewModelOwner.from(fragment,fragment)
    }
}
