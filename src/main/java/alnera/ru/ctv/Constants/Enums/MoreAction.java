package alnera.ru.ctv.Constants.Enums;

/**
 * The buttons of the "more" screen that send a statistics event.
 */
public enum MoreAction {
    TELEGRAM,
    MAX,
    RATE_APP,
    REPORT_PROBLEM,
    SHARE_APP
}
