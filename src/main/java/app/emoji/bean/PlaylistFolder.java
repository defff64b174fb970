package app.emoji.bean;

import java.util.ArrayList;

public class PlaylistFolder {
    private String name=null;
    private String path=null;
    private ArrayList<String> items= null;
    private ArrayList<Integer> indices=null;
    private String folderId=null;
    private int total = 0;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public String getFolderId() {
        return folderId;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<Integer> getIndices() {
        return indices;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    /**
     * total is stored on its own and is not derived from the size of either list.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public void setIndices(ArrayList<Integer> indices) {
        this.indices = indices;
    }
}
