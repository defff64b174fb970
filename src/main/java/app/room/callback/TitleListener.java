/*
 * A single callback that receives submitted text.
 */
package app.room.callback;

public interface TitleListener {

    void onTextSubmit(String text);
}
