package app.emoji.bean;

import java.util.ArrayList;

public class HomePage {
    public String name = null;
    public String icon=null;
    public String id = null;
    public String subtitle = null;
    public CategoryItem banner=null;
    public ArrayList<CategoryItem> sections=null;

    /**
     * Creates the banner and the section list, so neither is null after construction.
     */
    public HomePage(){
        this.banner = new CategoryItem();
        this.sections = new ArrayList<>();
    }
}
