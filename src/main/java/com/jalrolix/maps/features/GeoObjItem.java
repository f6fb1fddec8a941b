/*
 * Holds one point of interest: its location, its contact and descriptive text fields, a numeric
 * type and an optional image. The image URL is built on demand from imageId through MapUrls, and
 * only when the item is marked as having an image.
 */
package com.jalrolix.maps.features;

import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.maps.tile.MapUrls;

public class GeoObjItem {

  /**
   * Stays zero until setImageId is called, because the full constructor does not set it. Until
   * then such items give no image URL.
   */
  private long imageId;
  private GeoPoint location;
  private String name;
  private String address;
  /**
   * Stored as given; this class does no mapping or range check on it.
   */
  private int type;
  private String website;
  private String phone;
  private String fax;
  private String email;
  private String description;
  private String tourismInfo;
  /**
   * Defaults to false, so an item built with the empty constructor has no image until this is set.
   */
  private boolean hasImage = false;
  
  public GeoObjItem() {
    
  }

  public GeoObjItem(GeoPoint location, String name, String address, int type, String website, String phone, String fax, String email, String description, String tourismInfo, boolean hasImage) {
    this.location = location;
    this.name = name;
    this.address = address;
    this.type = type;
    this.website = website;
    this.phone = phone;
    this.fax = fax;
    this.email = email;
    this.description = description;
    this.tourismInfo = tourismInfo;
    this.hasImage = hasImage;
  }

  public long getImageId() {
    return imageId;
  }

  public void setImageId(long imageId) {
    this.imageId = imageId;
  }

  public GeoPoint getLocation() {
    return location;
  }
  public void setLocation(GeoPoint location) {
    this.location = location;
  }

  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  public String getAddress() {
    return address;
  }
  public void setAddress(String address) {
    this.address = address;
  }

  public int getType() {
    return type;
  }
  public void setType(int type) {
    this.type = type;
  }

  public String getWebsite() {
    return website;
  }
  public void setWebsite(String website) {
    this.website = website;
  }

  public String getPhone() {
    return phone;
  }
  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getFax() {
    return fax;
  }
  public void setFax(String fax) {
    this.fax = fax;
  }

  public String getEmail() {
    return email;
  }
  public void setEmail(String email) {
    this.email = email;
  }

  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }

  public String getTourismInfo() {
    return tourismInfo;
  }
  public void setTourismInfo(String tourismInfo) {
    this.tourismInfo = tourismInfo;
  }

  public boolean isHasImage() {
    return hasImage;
  }
  public void setHasImage(boolean hasImage) {
    this.hasImage = hasImage;
  }
  
  /**
   * Returns null unless hasImage is true and imageId is positive; for example, hasImage true with
   * imageId 0 still gives null. isIcon is passed through to MapUrls.getImageUrl unchanged.
   */
  public String getImageUrl(boolean isIcon){
    String result = null;
    if(this.hasImage && this.imageId > 0){
      result = MapUrls.getImageUrl(this.imageId, isIcon);
    }
    return result;
  }

  /**
   * imageId is left out of the output, and hasImage is printed as "true" or "false".
   */
  @Override
  public String toString() {
    return "GeoObjItem [location=" + location + ", name=" + name + ", address=" + address + ", type=" + type + ", website=" + website + ", phone=" + phone
        + ", fax=" + fax + ", email=" + email + ", description=" + description + ", tourismInfo=" + tourismInfo 
        + ", hasImage=" + (hasImage? "true" : "false") + "]";
  }
  
}
