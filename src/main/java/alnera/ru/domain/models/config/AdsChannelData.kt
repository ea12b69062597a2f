package alnera.ru.domain.models.config

/**
 * The ad pattern of one channel ("ads_channels"); the code reads none of its fields.
 */
class AdsChannelData
