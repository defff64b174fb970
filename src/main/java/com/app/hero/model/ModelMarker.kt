/*
 * Marker interface with no members; VersionedSource extends it.
 */
package com.app.hero.model

interface ModelMarker
