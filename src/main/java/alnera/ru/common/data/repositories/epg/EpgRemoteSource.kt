package alnera.ru.common.data.repositories.epg

private const val MAX_EPG_FROM = -1
private const val SHORT_EPG = 1
private const val CURRENT_AND_NEXT_DAILY_EPG = 2
private const val MAX_CONCURRENT_LOADS = 5
private const val MAX_QUEUE = 30
/**
 * 3600000 ms is one hour.
 */
private const val REQUEST_TIMEOUT = 3600000L
