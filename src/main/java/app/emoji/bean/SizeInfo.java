package app.emoji.bean;

public class SizeInfo {
    private int width=0;
    /**
     * Stored as a short, so heights are limited to -32768 to 32767.
     */
    private short height=0;
    public SizeInfo(){}
    public SizeInfo(int w,short h){
        this.width=w;
        this.height=h;
    }

    public int getWidth() {
        return width;
    }

    public short getHeight() {
        return height;
    }
}
