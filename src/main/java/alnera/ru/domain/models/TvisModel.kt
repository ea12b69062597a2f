package alnera.ru.domain.models

/**
 * An entry of the TVIS list that Converters stores as JSON; the code reads none of its fields.
 */
class TvisModel
