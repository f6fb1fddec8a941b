/*
 * Lists point-of-interest categories with numeric codes 0 to 17 and one display label per code. A
 * label is found by using the code as an index into labels, so the array order must match the
 * codes.
 */
package com.jalrolix.maps.features;

public enum PoiCategory {
  ALL(0), GAS_STATION(1), CAR_SERVICE(2), ATM(3), BANK(4), EDUCATION(5), HEALTHCARE(6), ENTERTAINMENT(7),
  GOVERNMENT(8), SERVICE(9), RECREATION(10), BUILDING(11), SHOPPING(12), SIGHT(13), TRANSPORTATION(14),
  COMMITTEE(15), ROAD(16), OTHER(17);
  private static final String unknownLabel = "Không rõ kiểu đối tượng";
  private static final String[] labels = new String[] { "Tất cả", "Trạm xăng", "Dịch vụ ô tô\t", "Trạm ATM", "Ngân hàng", "Giáo dục",
      "Chăm sóc sức khỏe", "Giải trí", "Cơ quan nhà nước", "Dịch vụ công cộng", "Thể thao thư giãn",
      "Tòa nhà", "Mua sắm", "Phong cảnh", "Giao thông", "Ủy ban nhân dân", "Đường phố", "Loại khác"};
  private int code = 0;
  private PoiCategory(int code) {
    this.code = code;
  }
  public int getCode() {
    return code;
  }
  /**
   * Unmatched codes, such as 18 or -1, fall back to ALL.
   */
  public static PoiCategory fromCode(int code){
    PoiCategory result = ALL;
    PoiCategory[] cates = new PoiCategory[] {ALL, GAS_STATION, CAR_SERVICE, ATM, BANK, EDUCATION, HEALTHCARE, ENTERTAINMENT,
        GOVERNMENT, SERVICE, RECREATION, BUILDING, SHOPPING, SIGHT, TRANSPORTATION, COMMITTEE, ROAD, OTHER};
    for(int i = 0; i < cates.length; i++){
      if(cates[i].getCode() == code){
        result = cates[i];
        break;
      }
    }
    return result;
  }
  @Override
  public String toString() {
    // There are 18 labels for codes 0 to 17, so each constant gets its own label; unknownLabel is
    // returned only for a code outside the array.
    return code >= 0 && code < labels.length? labels[code] : unknownLabel;
  }
}
