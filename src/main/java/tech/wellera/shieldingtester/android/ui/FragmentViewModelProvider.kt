/*
 * Wraps every argument of a Koin view-model lookup in a function object, so the fragment's view
 * model is resolved only when invoke runs rather than at construction.
 */
package tech.wellera.shieldingtester.android.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import tech.wellera.shieldingtester.android.viewModel.ViewModelBase

/**
 * Asks Koin for a ViewModelBase, so qualifier and parameters must match a ViewModelBase
 * definition.
 */
class FragmentViewModelProvider(val fragment: Fragment,
                                val qualifier: Qualifier?,
                                val state: (() -> Bundle)?,
                                val owner: () -> ViewModelOwner,
                                val parameters: (() -> ParametersHolder)?) : () -> ViewModelBase{
    /**
     * Each call repeats the lookup with the stored qualifier, state, owner and parameters. The
     * ViewModelStore taken from the owner decides where the instance is kept, so calls that share
     * an owner receive the instance already stored there.
     */
    override fun invoke(): ViewModelBase {
        return fragment.getKoin().getViewModel(qualifier, state, owner, ViewModelBase::class, parameters)
    }
}
