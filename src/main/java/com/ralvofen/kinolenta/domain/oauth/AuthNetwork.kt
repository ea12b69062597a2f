package com.ralvofen.kinolenta.domain.oauth

/** How the user signed in: as a guest, or through a provider (its name as the server gives it). */
sealed class AuthNetwork(val name: String) {
    data object Guest : AuthNetwork("guest")

    class Provider(name: String) : AuthNetwork(name)

    override fun equals(other: Any?) = other is AuthNetwork && other.name == name

    override fun hashCode() = name.hashCode()
}

fun getAuthNetworkByProvider(providerName: String?): AuthNetwork =
    if (providerName.isNullOrBlank() || providerName == AuthNetwork.Guest.name) AuthNetwork.Guest
    else AuthNetwork.Provider(providerName)
