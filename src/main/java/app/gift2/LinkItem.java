/*
 * Serializable link entry with title, url, index (default -1) and count.
 */
package app.gift2;

import java.io.Serializable;

public class LinkItem implements Serializable
{
    public String title = null;

    public String url = null;

    public int index = -1;

    public int count = 0;
}
