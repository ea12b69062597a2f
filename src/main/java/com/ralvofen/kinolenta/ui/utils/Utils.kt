package com.ralvofen.kinolenta.ui.utils

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import coil.request.ImageRequest
import com.ralvofen.kinolenta.ui.PreviewColors
import com.ralvofen.kinolenta.ui.theme.LocalAppColors

/** Which way a drag goes, once it is told. */
enum class SwipeDirection { UNKNOWN, HORIZONTAL, VERTICAL }

@Composable
fun WithPreviewColors(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalAppColors provides PreviewColors, content = content)
}

/** A poster request (Coil); a null url gives the placeholder. */
fun createImageRequest(context: Context, url: String?): ImageRequest =
    ImageRequest.Builder(context).data(url).crossfade(true).build()

/** The media volume of the device (0: muted). */
fun Context.currentSystemVolume(): Int =
    (getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamVolume(AudioManager.STREAM_MUSIC)

/** The system's share sheet with the link. */
fun Context.shareLink(url: String, title: String) {
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, title)
        .putExtra(Intent.EXTRA_TEXT, "$title\n$url")
    startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
