/*
 * Creates view models by reflection: create locates the requested class's public constructor
 * taking a ConfigUseCase, a Billing, a Boolean, a PoliciesUseCase and a LanguageUseCase, and
 * invokes it with the factory's values, including the isTvMode flag.
 */
package alnera.ru.ctv.ViewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import java.lang.reflect.Constructor

import alnera.ru.common.domain.usecases.language.LanguageUseCase
import alnera.ru.ctv.Billing.mvvm.Billing
import alnera.ru.domain.config.ConfigUseCase
import alnera.ru.domain.usecases.PoliciesUseCase

class SubscriptionViewModelFactory(
    val configUseCase: ConfigUseCase,
    val billing: Billing,
    val isTvMode: Boolean,
    val policiesUseCase: PoliciesUseCase,
    val languageUseCase: LanguageUseCase
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val constructor: Constructor<T> = modelClass.getConstructor(
            ConfigUseCase::class.java,
            Billing::class.java,
            Boolean::class.java,
            PoliciesUseCase::class.java,
            LanguageUseCase::class.java
        )

        return constructor.newInstance(
            configUseCase,
            billing,
            isTvMode,
            policiesUseCase,
            languageUseCase
        )
    }

}
