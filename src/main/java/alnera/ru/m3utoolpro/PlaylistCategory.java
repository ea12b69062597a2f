/*
 * Three constants, ALL, FAVOURITES and CATEGORY, with no fields or behaviour of their own.
 */
package alnera.ru.m3utoolpro;

public enum PlaylistCategory {
    ALL, FAVOURITES, CATEGORY
}
