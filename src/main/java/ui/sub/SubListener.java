package ui.sub;

/**
 * Marks a tab of the main screen that is notified as a sub page; it declares no calls of its own.
 */
public interface SubListener {
}
