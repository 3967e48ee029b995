/*
 * Immutable pair of integer page dimensions with value equality, as returned by the native page
 * size lookup. Two sizes are equal only when both width and height match, and hashCode computes 31
 * * width + height, so 600 by 800 hashes to 19400.
 */
package com.pspdfkit.document;

public final class PageSize {

    private final int width;
    private final int height;

    public PageSize(int width, int height) {
        this.width  = width;
        this.height = height;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class test rejects null and any other type.
        if (o == null || getClass() != o.getClass()) return false;

        PageSize pageSize = (PageSize) o;

        return height == pageSize.height && width == pageSize.width;

    }

    @Override
    public final int hashCode() {
        int result = width;
        result = 31 * result + height;
        return result;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public final String toString() {
        return "PageSize{" +
               "height=" + height +
               ", width=" + width +
               '}';
    }
}
