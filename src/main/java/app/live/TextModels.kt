/*
 * Wraps a single String in TextModel, the only TextModels implementation declared here.
 */
package app.live

interface TextModels { class TextModel(val text: String) : TextModels }
