// Stand-in for the partner ad SDK (ru.valvoro, vendored, no public coordinates), not the real SDK:
// what an ad URL led to, handed to the SDK's ad viewer (which is not rebuilt: no ad is shown).
package ru.valvoro.interfaces

interface AdContentProvider<T> {
    val content: T
}
