/*
 * Nine named GPO states, declared with no fields or behavior.
 */
package st25.tag;

public enum GpoState {
  GPO_NOT_USED,
  GPO_HIGH_IMPEDANCE,
  GPO_SESSION_OPENED,
  GPO_WIP,
  GPO_MIP,
  GPO_INTERRUPT,
  GPO_STATE_CONTROL,
  GPO_RF_BUSY,
  GPO_FIELD_DETECT
}
