/*
 * Dialog settings holder; timeout defaults to 1000, texts start null.
 */
package app.gift2;

public class DialogConfig
{
    public int  timeout   = 1000;
    
    public String title       = null;
    public String message     = null;
    public String buttonText  = null;
}
