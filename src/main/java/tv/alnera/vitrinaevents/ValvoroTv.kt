package tv.alnera.vitrinaevents

import android.content.Context
import tv.alnera.vitrinaevents.data.data.TechDataValvoroTv

/**
 * The analytics SDK: built once with the app's and device's data and the X-LHD-Agent header value;
 * the user's region can change later.
 */
object ValvoroTv {

    @Volatile
    var isInitialized: Boolean = false
        private set

    @Volatile
    var techData: TechDataValvoroTv? = null
        private set

    @Volatile
    var xLhdAgent: String? = null
        private set

    /** The analytics id of this installation, kept in the app's preferences. */
    fun getUid(context: Context): String = tv.alnera.vitrinaevents.utils.getUid(context)

    /** "tv", "tablet" or "mobile". */
    fun getDeviceType(context: Context): String = tv.alnera.vitrinaevents.utils.getDeviceType(context)

    fun setUserRegion(region: String) {
        techData = techData?.copy(region = region)
    }

    class Builder {
        private var techData: TechDataValvoroTv? = null
        private var xLhdAgent: String? = null

        fun setTechData(techData: TechDataValvoroTv): Builder = apply { this.techData = techData }

        fun setXLhdAgent(xLhdAgent: String): Builder = apply { this.xLhdAgent = xLhdAgent }

        fun build() {
            ValvoroTv.techData = checkNotNull(techData) { "no tech data" }
            ValvoroTv.xLhdAgent = xLhdAgent
            ValvoroTv.isInitialized = true
        }
    }
}
