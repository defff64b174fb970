/*
 * Holds one page of UrlInfo groups with its page index. The constructor starts groups as an empty
 * list, so getGroups is non-null unless setGroups passes null.
 */
package app.order;

import java.util.ArrayList;
import java.util.List;

public class SongListPage {
    private int pageIndex = 0;
    private List<UrlInfo> groups = null;

    public SongListPage() {
        this.groups = new ArrayList<>();
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public List<UrlInfo> getGroups() {
        return this.groups;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setGroups(List<UrlInfo> groups) {
        this.groups = groups;
    }
}
