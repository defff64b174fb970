package app.emoji.bean;

/**
 * One item of an ItemPage.
 */
public class ComplementItem {
}
