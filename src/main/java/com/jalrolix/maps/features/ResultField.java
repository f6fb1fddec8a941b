/*
 * Defines bit flags that choose which fields a search reply includes, and combine ORs them into
 * the mask that FeatureSearch sends.
 */
package com.jalrolix.maps.features;

public enum ResultField {
  CODE(0x0001), NAME(0x0002), PATH(0x0004), INDEX_COLOR(0x0008), OBJ_ID(0x0010), BOUND(0x0020), ALL(0x00FF);
  private int flag = 0;
  private ResultField(int flag) {
    this.flag = flag;
  }
  public int getFlag() {
    return flag;
  }
  /**
   * Matches whole values only, so a combined mask such as 0x0003 matches no single member and
   * returns ALL.
   */
  public static ResultField fromFlag(int flag){
    ResultField result = ALL;
    ResultField[] fields = new ResultField[] {CODE, NAME, PATH, INDEX_COLOR, OBJ_ID, BOUND, ALL};
    for(int i = 0; i < fields.length; i++){
      if(fields[i].getFlag() == flag){
        result = fields[i];
        break;
      }
    }
    return result;
  }
  /**
   * No arguments give 0, and duplicates change nothing because OR-ing the same flag again leaves
   * the mask unchanged.
   */
  public static int combine(ResultField ...resultFields){
    int result = 0;
    if(resultFields != null && resultFields.length != 0){
      for(ResultField field : resultFields){
        result |= field.getFlag();
      }
    }
    return result;
  }
}
