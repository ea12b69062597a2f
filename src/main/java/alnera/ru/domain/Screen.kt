package alnera.ru.domain

/**
 * The screen that asks for a programme guide.
 */
enum class Screen {
    PLAYER_EPG,
}
