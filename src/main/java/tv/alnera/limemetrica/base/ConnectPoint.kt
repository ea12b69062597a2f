/*
 * Each constant maps to a fixed lowercase string in value.
 */
package tv.alnera.limemetrica.base

enum class ConnectPoint(val value: String) {
    Playlist("playlist"),
    ClientSettings("client-settings"),
    Epg("epg"),
    Stream("stream"),
    Banner("banner"),
    Channel("channel")
}
