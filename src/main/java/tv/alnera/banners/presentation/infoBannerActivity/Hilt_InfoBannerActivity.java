package tv.alnera.banners.presentation.infoBannerActivity;

import androidx.activity.ComponentActivity;

/**
 * The base that Hilt generates for {@link InfoBannerActivity} (no processor runs here). Its
 * members are injected by the host app's Hilt component, which is not in this tree.
 */
public abstract class Hilt_InfoBannerActivity extends ComponentActivity {
}
