/*
 * Creates view models by reflection: create looks up the requested class's public constructor
 * taking a PresetsRepository, a ConfigUseCase, a Billing and a LanguageUseCase, and calls it with
 * the four dependencies stored in the factory.
 */
package alnera.ru.ctv.ViewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import java.lang.reflect.Constructor

import alnera.ru.common.domain.usecases.language.LanguageUseCase
import alnera.ru.ctv.Billing.mvvm.Billing
import alnera.ru.domain.PresetsRepository
import alnera.ru.domain.config.ConfigUseCase

class SubscriptionTransferViewModelFactory(
    val presetsRepository: PresetsRepository,
    val configUseCase: ConfigUseCase,
    val billing: Billing,
    val languageUseCase: LanguageUseCase
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The lookup matches by exact parameter types and order, so a view model declaring these
        // dependencies in a different order is not found and getConstructor throws.
        val constructor: Constructor<T> = modelClass.getConstructor(
            PresetsRepository::class.java,
            ConfigUseCase::class.java,
            Billing::class.java,
            LanguageUseCase::class.java
        )

        return constructor.newInstance(
            presetsRepository,
            configUseCase,
            billing,
            languageUseCase
        )
    }

}
