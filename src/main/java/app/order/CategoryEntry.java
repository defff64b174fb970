package app.order;

/**
 * One entry of a CategoryResult.
 */
public class CategoryEntry {
}
