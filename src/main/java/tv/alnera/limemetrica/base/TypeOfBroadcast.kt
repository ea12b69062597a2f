/*
 * Supplies a text type label, either a caller-supplied quality string or a fixed sound-only value.
 */
package tv.alnera.limemetrica.base

interface TypeOfBroadcast {
    val type: String

    class BaseType(val quality: String) : TypeOfBroadcast {
        override val type: String
            get() = quality
    }

    object OnlySound : TypeOfBroadcast {
        override val type = "звук"
    }
}
