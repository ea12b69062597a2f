package alnera.ru.m3utoolpro;

/**
 * Order of a playlist's channels: DEFAULT is the file's order, the others by name.
 */
public enum PlaylistSort {
    DEFAULT, ALPHABET, REVERSE_ALPHABET
}
