package tech.wellera.shieldingtester.android.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import tech.wellera.shieldingtester.android.viewModel.ApiViewModel

/**
 * Each invocation resolves ApiViewModel from Koin; null qualifier, state or parameters are passed
 * through unchanged, and the owner lambda decides the scope.
 */
class FragmentApiViewModelProvider(
    val fragment: Fragment,
    val qualifier: Qualifier?,
    val state: (() -> Bundle)?,
    val owner: () -> ViewModelOwner,
    val parameters: (() -> ParametersHolder)?):()->ApiViewModel {

    /**
     * Nothing is cached here; each call asks Koin again, and the owner's ViewModelStore decides
     * whether the same ApiViewModel comes back.
     */
    override fun invoke(): ApiViewModel {
        return fragment.getKoin().getViewModel(qualifier, state, owner, ApiViewModel::class, parameters)
    }
}
