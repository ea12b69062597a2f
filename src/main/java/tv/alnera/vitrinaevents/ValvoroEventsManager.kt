/*
 * Configures the ValvoroTv SDK once with app and device data, then forwards later region changes
 * to it. Both entry points are static, and the companion keeps the region last passed in. build
 * must succeed before updateUserRegionIfNeeded has any effect.
 */
package tv.alnera.vitrinaevents

import android.content.Context
import tv.alnera.vitrinaevents.data.data.TechDataValvoroTv

class ValvoroEventsManager {
    companion object {
        /**
         * Written by build before the SDK is created and by each accepted region update.
         */
        private var region: String? = null

        @JvmStatic
        fun build(
            context: Context,
            gaid: String?,
            hardId: String,
            deviceId: String,
            isoRegion: String?,
            rfcUserAgent: String,
            xLHDAgent: String,
            userMinutes: String,
            tvMode: Boolean,
            isSubtitleMode: Boolean
        ) {
            // Once the SDK reports initialized, repeat calls do nothing.
            if (!ValvoroTv.isInitialized) {
                region = isoRegion

                // Non-numeric userMinutes, such as "" or "12.5", makes toLong throw, and so does a
                // failing package lookup; the region above stays stored anyway.
                try {
                    ValvoroTv.Builder()
                        .setTechData(TechDataValvoroTv(
                            appKey = context.packageName,
                            appVer = context.packageManager.getPackageInfo(context.packageName, 0).versionName,
                            uid = ValvoroTv.getUid(context),
                            viewType = ValvoroTv.getDeviceType(context),
                            subtitles = isSubtitleMode,
                            region = region,
                            deviceId = deviceId,
                            hardId = hardId,
                            userAgent = rfcUserAgent,
                            gaId = gaid ?: "",
                            userMinutes = userMinutes.toLong(),
                            tvMode = tvMode
                        ))
                        .setXLhdAgent(xLHDAgent)
                        .build()
                } catch (e: Exception) {
                    // Initialization failures are ignored; the SDK simply stays uninitialized.
                }
            }
        }

        @JvmStatic
        fun updateUserRegionIfNeeded(region: String) {
            // Updates made before initialization are dropped, not saved for later.
            if (ValvoroTv.isInitialized) {
                this.region = region
                ValvoroTv.setUserRegion(region)
            }
        }
    }
}
