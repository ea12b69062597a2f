/*
 * String constants shared by value, so code that sets and reads these tags and request keys stays
 * in sync.
 */
package alnera.ru.ctv.ui.fragments.sidebar

const val EPG_CHANNELS_TAG = "EpgChannelsFragmentTag"
const val EPG_REQUEST_KEY = "EpgRequestKey"
const val EPG_REQUEST_CHANNEL = "EpgRequestChannel"
const val EXIT_APP_DIALOG_REQUEST_KEY = "EXIT_APP_DIALOG_REQUEST_KEY"
