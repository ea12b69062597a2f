package alnera.ru.domain.models

/**
 * The main screen's start conditions, which MainViewModel hands to its host; nothing in this tree
 * reads any.
 */
class ConditionsData
