package fensavio.quiz;

/**
 * Text sizes in pixels. Each key is a size in 1/320 of the screen width, so texts keep their
 * share of the screen on every device.
 */
public class DimenUtils
{
   public enum DimenKey
   {
      alert_button(16), alert_complete_image_text(22), alert_content(14), alert_content_larger(16),
      alert_image_text(20), alert_title(20), chooseLevelActivity_LevelText(18),
      chooseLevelActivity_LevelTextSmall(15), chooseLevelActivity_circleButton(12),
      chooseLevelActivity_lockedText(12), chooseLevelActivity_lockedTextSmall(10),
      chooseLevelActivity_pointsText(12), daily_bonus_value(28), gameActivity_complete_extra_points(14),
      gameActivity_complete_logoText(22), gameActivity_complete_next(18), gameActivity_complete_points(16),
      gameActivity_complete_text(18), gameActivity_complete_textSmall(15), gameActivity_hintsAnimText(24),
      gameActivity_hintsText(16), gameActivity_hintsTextSmall(13), gameActivity_pointsPopup_headerText(20),
      gameActivity_pointsPopup_labelText(14), gameActivity_pointsText(16), gameActivity_selectionText(14),
      gameActivity_tooltip(12), gameActivity_tooltipLarge(14), gameActivity_years_logoText(12),
      hintsPopup_categoryNameTextSmall(12), hintsPopup_costText(14), hintsPopup_nameText(15),
      hintsPopup_nameTextExtraSmall(11), hintsPopup_nameTextSmall(13);

      private final int size;

      DimenKey(int size)
      {
         this.size = size;
      }
   }

   public static int getDimen(DimenKey key)
   {
      return GameData.getInstance().getScreenWidth() * key.size / 320;
   }

   public static int getSize(DimenKey key)
   {
      return getDimen(key);
   }
}
