/*
 * Converts a boolean outcome into a success or error enum with a label.
 */
package tv.alnera.limemetrica.base

enum class Response(val value: String) {
    Positive("успешно"),
    Negative("ошибка");

    companion object {
        fun getByBoolean(state: Boolean): Response {
            return if (state) Positive else Negative
        }
    }
}
