/*
 * Turns a boolean permission flag into a two-way enum exposing a text label.
 */
package tv.alnera.limemetrica.base

enum class Allow(val value: String) {
    Positive("разрешен"),
    Negative("запрещен");

    companion object {
        fun getByBoolean(state: Boolean): Allow {
            return if (state) Positive else Negative
        }
    }
}
