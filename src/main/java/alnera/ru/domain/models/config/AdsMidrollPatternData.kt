package alnera.ru.domain.models.config

/**
 * The midroll pattern of one channel ("ads_midrolls_pattern"); the code reads none of its fields.
 */
class AdsMidrollPatternData
