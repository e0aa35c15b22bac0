package fensavio.quiz;

/**
 * The events after which the rate-us dialog may be offered.
 */
public enum CheckpointType
{
   UNKNOWN, FIRST_CHECKPOINT, POOR_MANS_BONUS, DAILY_BONUS, HINTS_POPUP
}
