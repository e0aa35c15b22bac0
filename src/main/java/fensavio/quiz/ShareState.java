package fensavio.quiz;

/**
 * Whether a share is under way.
 */
public class ShareState
{
   private boolean sharing;

   public boolean isSharing()
   {
      return sharing;
   }

   public void reset()
   {
      sharing = false;
   }
}
