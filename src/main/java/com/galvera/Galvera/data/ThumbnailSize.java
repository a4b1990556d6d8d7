/*
 * Adding a constant makes Video read one more key from the thumbnails object.
 */
package com.galvera.Galvera.data;

/**
 * Thumbnail sizes; the API names each by its lower-case name.
 */
public enum ThumbnailSize {
    MEDIUM
}
