/*
 * Declares a final class with no fields and only an empty public constructor.
 */
package com.app.hero.model;

/** @noinspection unused*/
public final class EmptyMarker {
    public EmptyMarker() {
    }
}
