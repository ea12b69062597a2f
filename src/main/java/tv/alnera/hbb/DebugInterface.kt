package tv.alnera.hbb

/**
 * A debug view's log of the overlay's steps, one row each.
 */
interface DebugInterface {
    fun addRow(row: String)
}
