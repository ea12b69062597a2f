/*
 * Each source maps to a fixed label string in value.
 */
package tv.alnera.limemetrica.base

enum class VodContentOpenedSource(val value: String) {
    SEARCH("поиск"),
    CATEGORY("категория"),
    FILTER("фильтр"),
    SHELF("полка"),
    SUBS_CARD("экран подписки"),
    PUSH("push")
}
