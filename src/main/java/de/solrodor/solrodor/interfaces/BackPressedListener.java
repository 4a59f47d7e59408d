package de.solrodor.solrodor.interfaces;

/**
 * Implemented by tab fragments that handle back themselves. Returns true when the press was
 * consumed.
 */
public interface BackPressedListener {
    boolean onBackPressed();
}
