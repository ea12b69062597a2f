/*
 * Holds two compile-time integer constants, read through the companion object without an instance.
 */
package alnera.ru.ctv.ConfigurationApp

class AdapterParametrs {

    companion object{
        const val channels_pixel = 300
        const val max_channel_adapter = 2
    }
}
