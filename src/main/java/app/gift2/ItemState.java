/*
 * Pairs a UserInfo2 with a count that starts at 0, both exposed as plain get and set properties.
 */
package app.gift2;

public class ItemState
{

    private UserInfo2 info;
    private int count;
    public ItemState()
    {
        this.count = 0;
    }
    public int getCount()
    {
        return count;
    }
    public void setCount(int count)
    {
        this.count = count;
    }
    public UserInfo2 getInfo()
    {
        return info;
    }
    public void setInfo(UserInfo2 info)
    {
        this.info = info;
    }

}
