package alnera.ru.domain.models.config

/**
 * VPAID ad settings ("vpaid"); the code reads none of its fields.
 */
class VpaidData
