/*
 * Creates view models by reflection: create finds the requested class's public constructor taking
 * a ConfigUseCase, a Billing and a LanguageUseCase, and invokes it with the three dependencies the
 * factory holds.
 */
package alnera.ru.ctv.ViewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import java.lang.reflect.Constructor

import alnera.ru.common.domain.usecases.language.LanguageUseCase
import alnera.ru.ctv.Billing.mvvm.Billing
import alnera.ru.domain.config.ConfigUseCase

class SubscriptionEmailTransferViewModelFactory(
    val configUseCase: ConfigUseCase,
    val billing: Billing,
    val languageUseCase: LanguageUseCase
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The parameter types and their order must match the view model's constructor exactly, or
        // getConstructor throws NoSuchMethodException.
        val constructor: Constructor<T> = modelClass.getConstructor(
            ConfigUseCase::class.java,
            Billing::class.java,
            LanguageUseCase::class.java
        )

        return constructor.newInstance(
            configUseCase,
            billing,
            languageUseCase
        )
    }

}
