package com.ralvofen.kinolenta.domain.models

/**
 * Информация о приложении
 */
data class AppInfoData(
    val contentCollaboration: String,
    val privacyPolicy: String,
    val dataPolicy: String,
    val shareLink: String?,
    val marking: String?,
    val rulesInfo: String?,
    val shareAppLink: String?,
    val referralInfo: String,
    val socials: List<SocialData>,
)
