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

class FragmentSettingsSpecialViewModel(
    private val thisViewModel: Fragment,
    private val qualifier: Qualifier?,
    private val state: (() -> Bundle)?,
    private val owner: () -> ViewModelOwner,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // Resolves ApiViewModel through Koin with the given qualifier, state and parameters; the
        // owner lambda decides the scope.
        return thisViewModel.getKoin().getViewModel(qualifier, state, owner, ApiViewModel::class, parameters)
    }
}
