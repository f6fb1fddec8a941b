/*
 * Maps the three administrative tiers to the numeric level codes 1 to 3 used in search requests
 * and results.
 */
package com.jalrolix.maps.features;

public enum AdminLevel {
  PROVINCE(1), DISTRICT(2), COMMUNE(3);
  private int value = 0;
  private AdminLevel(int value) {
    this.value = value;
  }
  public int getValue() {
    return value;
  }
  /**
   * Any unmatched value, such as 0 or 5, falls back to PROVINCE.
   */
  public static AdminLevel fromValue(int value){
    AdminLevel result = PROVINCE;
    AdminLevel[] levels = new AdminLevel[] { PROVINCE, DISTRICT, COMMUNE };
    for(int i = 0; i < levels.length; i++){
      if(levels[i].getValue() == value){
        result = levels[i];
        break;
      }
    }
    return result;
  }
}
