package alnera.ru.domain.models.config

/**
 * The default ad pattern of channels ("ads_channels_defaults"); the code reads none of its fields.
 */
class AdsChannelsDefaultsData
