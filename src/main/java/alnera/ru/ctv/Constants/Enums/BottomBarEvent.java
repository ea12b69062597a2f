package alnera.ru.ctv.Constants.Enums;

/**
 * The bottom-bar tabs, as statistics report them.
 */
public enum BottomBarEvent {
    CHANNELS,
    MORE,
    SERIES,
    FEED,
    PREMIUM
}
