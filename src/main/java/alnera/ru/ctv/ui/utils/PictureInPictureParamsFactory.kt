/*
 * Builds picture-in-picture parameters with a fixed 16:9 aspect ratio. On API 31 and above the
 * builder also passes through PipBuilderHelper.applyApi31Settings before build; below that it is
 * built directly.
 */
package alnera.ru.ctv.ui.utils

import android.app.PictureInPictureParams
import android.os.Build
import android.util.Rational
import androidx.annotation.RequiresApi
import datobfuscated.pip.PipBuilderHelper
import datobfuscated.compat.PipBuilderProvider
import kotlin.jvm.JvmStatic

object PictureInPictureParamsFactory {

    /**
     * The annotation requires callers to be on API 26 or higher.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun create(): PictureInPictureParams {
        val aspectRatio = Rational(16, 9)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PipBuilderHelper.applyApi31Settings(PipBuilderProvider.newBuilder().setAspectRatio(aspectRatio)).build()
        } else {
            PipBuilderProvider.newBuilder().setAspectRatio(aspectRatio).build()
        }
    }
}
