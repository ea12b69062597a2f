/*
 * Maps a boolean consent flag to one of two fixed labels carried in value.
 */
package tv.alnera.limemetrica.base

enum class AgreeState(val value: String) {
    Agree("согласен"),
    Disagree("несогласен");

    companion object {
        fun getByBoolean(state: Boolean): AgreeState {
            return if (state) Agree else Disagree
        }
    }
}
