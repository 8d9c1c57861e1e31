package tech.wellera.shieldingtester.android.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import tech.wellera.shieldingtester.android.viewModel.ApiViewModel

// Resolves the ApiViewModel for the fragment through Koin.
class FragmentAutentificationViewModel(private val thisViewModel: Fragment,
                                       private val qualifier: Qualifier?,
                                       private val state: (() -> Bundle)?,
                                       private val owner: () -> ViewModelOwner,
                                       private val parameters: (() -> ParametersHolder)?) : () -> ViewModel {
    /**
     * The requested class is always ApiViewModel, but the result is typed as plain ViewModel, so
     * callers must cast. A null qualifier, state or parameters lets Koin fall back to its
     * defaults.
     */
    override fun invoke(): ViewModel = thisViewModel.getKoin().getViewModel(qualifier, state, owner, ApiViewModel::class, parameters)
}
