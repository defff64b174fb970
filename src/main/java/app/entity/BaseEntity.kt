package app.entity

/**
 * Marks the database entities that a BaseDao stores.
 */
interface BaseEntity
