package app.emoji.bean;

/**
 * One entry of a home page: its banner or one of its sections.
 */
public class CategoryItem {
}
