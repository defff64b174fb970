/*
 * Declares a Runnable with no added members, for subclasses to extend.
 */
package app.ui.adapter2;

abstract class NoOpTask implements Runnable {
}
