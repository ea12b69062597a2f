/*
 * Builds view models reflectively, calling the requested class's public constructor that takes a
 * PresetsRepository and a PoliciesUseCase with the factory's two stored dependencies.
 */
package alnera.ru.ctv.ViewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import alnera.ru.domain.PresetsRepository
import alnera.ru.domain.usecases.PoliciesUseCase

class CopyrightViewModelFactory(
    private val presetsRepository: PresetsRepository,
    private val policiesUseCase: PoliciesUseCase
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // If modelClass has no public constructor with exactly these parameter types in this
        // order, getConstructor throws NoSuchMethodException.
        val constructor = modelClass.getConstructor(
            PresetsRepository::class.java,
            PoliciesUseCase::class.java
        )
        return constructor.newInstance(presetsRepository, policiesUseCase)
    }

}
