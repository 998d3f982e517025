package com.ellara.skalaview.util;

/**
 * Marks the constructors of TouchImageView's own listeners as callable only from within it.
 */
final class AccessMarker {
}
