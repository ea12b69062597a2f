/*
 * Copies each value from a PackData flow, null included, into a Compose MutableState, so any
 * composition that reads it recomposes.
 */
package alnera.ru.ctv.ui.fragments.kinolenta.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import alnera.ru.domain.models.config.PackData

internal class KinolentaAppFragmentPackDataCollector(
    private val packDataState: MutableState<PackData?>
) : FlowCollector<PackData?> {

    override suspend fun emit(value: PackData?) {
        packDataState.value = value
    }
}
