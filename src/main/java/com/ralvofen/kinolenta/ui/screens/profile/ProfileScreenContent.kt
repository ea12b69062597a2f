/*
 * Draws the profile screen as one vertically scrolling column: a back header, then a body chosen
 * by the state, then the version line. The screen only reports clicks through its callbacks, apart
 * from the back arrow, which pops the navigation stack itself. Links pass up their url and socials
 * their whole entry. A guest's body stacks the sign-in prompt, the balance row, the plans when
 * there are any, and then a run of full-width links.
 */
package com.ralvofen.kinolenta.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.domain.models.SocialData
import com.ralvofen.kinolenta.domain.models.SubscriptionData
import com.ralvofen.kinolenta.ui.common.ErrorSection
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.components.BackHeader
import com.ralvofen.kinolenta.ui.components.BrandButton
import com.ralvofen.kinolenta.ui.components.SubscriptionList
import com.ralvofen.kinolenta.ui.theme.backgroundQuaternary
import com.ralvofen.kinolenta.ui.theme.gray800
import com.ralvofen.kinolenta.ui.theme.textPrimary
import com.ralvofen.kinolenta.ui.theme.textSecondary

/**
 * The profile: for a guest, sign-in, the coin balance with its top-up, the plans on sale and the
 * app's links; a failed load offers to try again. The version is shown at the bottom.
 */
@Composable
fun ProfileScreenContent(
    state: ProfileUiState,
    context: Context,
    versionName: String,
    versionCode: String,
    onLoginClick: () -> Unit,
    navController: NavHostController,
    onTopUpBalanceClick: () -> Unit,
    onSubscriptionClick: (SubscriptionData) -> Unit,
    onRetryClick: () -> Unit,
    onSupportClick: () -> Unit,
    onLinkClick: (String) -> Unit,
    onShareAppClick: () -> Unit,
    onSocialClick: (SocialData) -> Unit,
) {
    Column(
        Modifier
            .fillMaxSize()
            .background(backgroundQuaternary)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The title comes from the passed Context rather than from stringResource; back pops the
        // NavHostController's stack directly.
        BackHeader(title = context.getString(R.string.profile_title), onBackClick = { navController.popBackStack() })
        when (state) {
            // A failed load replaces the whole body; retrying is left to the caller through
            // onRetryClick.
            ProfileUiState.Error -> ErrorSection(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.error_title),
                text = stringResource(R.string.error_text),
                buttonTitle = stringResource(R.string.error_retry_button_title),
                backgroundColor = backgroundQuaternary,
                onRetryButtonClicked = onRetryClick,
            )
            is ProfileUiState.Data.UserIsNotLoggedIn -> {
                // Only this inner column is inset by 16 dp; the links below carry their own
                // padding.
                Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    AutoText(text = stringResource(R.string.profile_logged_out), color = textSecondary, fontSize = 14.sp)
                    BrandButton(text = stringResource(R.string.profile_login), modifier = Modifier.fillMaxWidth(), onClick = onLoginClick)
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .background(gray800)
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The balance is formatted into the profile_balance string; weight(1f)
                        // gives it the row's free width, so the top-up label sits at the right
                        // end.
                        AutoText(
                            text = stringResource(R.string.profile_balance, state.balance),
                            modifier = Modifier.weight(1f),
                            color = textPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // clickable comes before padding, so the 8 dp around the label also
                        // responds to touch.
                        AutoText(
                            text = stringResource(R.string.profile_top_up_balance),
                            modifier = Modifier.clickable(onClick = onTopUpBalanceClick).padding(8.dp),
                            color = textPrimary,
                            fontSize = 14.sp,
                        )
                    }
                    // With no plans on sale the list is left out altogether rather than drawn
                    // empty.
                    if (state.subscriptions.isNotEmpty()) {
                        SubscriptionList(list = state.subscriptions, onSubscriptionClick = onSubscriptionClick)
                    }
                }
                // listOfNotNull drops the rules entry when rulesInfo is null, while the privacy
                // and data links always show. With previewAppInfoData the screen lists privacy,
                // data, rules, support, share and one social link, in that order, and each policy
                // link hands its url to onLinkClick.
                val info = state.appInfoData
                listOfNotNull(
                    stringResource(R.string.profile_privacy_policy) to info.privacyPolicy,
                    stringResource(R.string.profile_data_policy) to info.dataPolicy,
                    info.rulesInfo?.let { stringResource(R.string.profile_rules) to it },
                ).forEach { (title, url) -> ProfileLink(title) { onLinkClick(url) } }
                // Support and share are fixed entries with their own callbacks, placed between the
                // policy links and the socials.
                ProfileLink(stringResource(R.string.profile_support), onSupportClick)
                ProfileLink(stringResource(R.string.profile_share_app), onShareAppClick)
                // One link per social entry, titled as given; the click passes the whole
                // SocialData rather than just its url.
                info.socials.forEach { social -> ProfileLink(social.title) { onSocialClick(social) } }
            }
        }
        // This line sits outside the when, so the version name and code show under an error too.
        AutoText(
            text = stringResource(R.string.profile_version, versionName, versionCode),
            modifier = Modifier.padding(16.dp),
            color = textSecondary,
            fontSize = 12.sp,
        )
    }
}

/**
 * A full-width text link. clickable sits between fillMaxWidth and padding, so the whole row,
 * including its 16 by 8 dp inset, reacts to a tap.
 */
@Composable
private fun ProfileLink(title: String, onClick: () -> Unit) {
    AutoText(
        text = title,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = textPrimary,
        fontSize = 15.sp,
    )
}
