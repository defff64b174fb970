/*
 * Groups two category results, first and second, each null until assigned.
 */
package app.emoji.bean;

public class CategoryPair {
    public CategoryResult first = null;
    public CategoryResult second = null;
}
