package app.emoji.bean;

import java.util.ArrayList;

public class ApiResponse {
    /**
     * Until filled, the response reads code -100 with success true.
     */
    public int code=-100;
    public boolean success=true;
    public String message=null;
    public ArrayList<AlbumGroup> items=null;
}
