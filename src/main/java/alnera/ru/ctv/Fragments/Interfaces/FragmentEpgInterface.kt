package alnera.ru.ctv.Fragments.Interfaces

import alnera.ru.common.models.epg.EpgData
import tv.alnera.limemetrica.base.ShowEpgState

/**
 * The host of the programme guide screen: told when it closes, with the archive programme chosen
 * (its address and data) or none, the guide days looked at and the guide's state.
 */
interface FragmentEpgInterface {
    fun closeEpg(
        urlArchive: String? = null,
        epgData: EpgData? = null,
        showedDays: List<Int>,
        epgState: ShowEpgState,
    )
}
