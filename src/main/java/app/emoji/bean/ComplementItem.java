package app.emoji.bean;

/**
 * Written as the item of an ItemPage, whose items are BarrageItem (the barrage list fills them).
 */
public class ComplementItem {
}
