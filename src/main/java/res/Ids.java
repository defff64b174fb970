/*
 * Three int constants; callers inline them, so edits require recompiling users.
 */
package res;

public final class Ids
{
   public static final int firstResId = 0x7f090436;

   public static final int secondResId = 0x7f090dbb;

   public static final int thirdResId = 0x7f091060;
}
