/*
 * Holds one administrative area returned by a search: its identity fields, its level, a colour
 * slot and its outline as a list of point paths plus a bounding box. The path list may start out
 * null. addPath creates it on first use, and getPathCount and getPath treat a null list as empty,
 * so callers can read paths without checking for null first.
 */
package com.jalrolix.maps.features;

import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;

import java.util.ArrayList;

public class AdminItem {
  private String objId;
  private AdminLevel level;
  private String code;
  private String name;
  /**
   * Each inner list is one polyline of the outline, and an area can have several of them.
   */
  private ArrayList<ArrayList<GeoPoint>> paths;
  private GeoBoundary boundary;
  private int colorIndex;
  
  public AdminItem(){
  }
  
  public AdminItem(String objId, AdminLevel level, String code, String name, ArrayList<ArrayList<GeoPoint>> paths, GeoBoundary boundary, int colorIndex){
    this.objId = objId;
    this.level = level;
    this.code = code;
    this.name = name;
    // Stores the caller's list itself rather than a copy, so later changes the caller makes to it
    // show up here.
    this.paths = paths;
    this.boundary = boundary;
    this.colorIndex = colorIndex;
  }
  
  public String getObjId() {
    return objId;
  }
  public void setObjId(String objId) {
    this.objId = objId;
  }

  public AdminLevel getLevel() {
    return level;
  }
  public void setLevel(AdminLevel level) {
    this.level = level;
  }

  public String getCode() {
    return code;
  }
  public void setCode(String code) {
    this.code = code;
  }

  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  public ArrayList<ArrayList<GeoPoint>> getPaths() {
    return paths;
  }
  public void setPaths(ArrayList<ArrayList<GeoPoint>> paths) {
    this.paths = paths;
  }
  public void addPath(ArrayList<GeoPoint> path){
    // Null paths are dropped, so a failed decode adds nothing and leaves the count unchanged.
    if(path != null){
      if(this.paths == null){
        this.paths = new ArrayList<ArrayList<GeoPoint>>();
      }
      this.paths.add(path);
    }
  }
  public int getPathCount(){
    return this.paths != null? this.paths.size() : 0;
  }
  public ArrayList<GeoPoint> getPath(int pathIndex){
    // An out-of-range index gives null instead of throwing; for example, with two paths both
    // getPath(2) and getPath(-1) return null.
    return (pathIndex < 0 || pathIndex >= getPathCount()) ? null : this.paths.get(pathIndex);
  }

  public GeoBoundary getBoundary() {
    return boundary;
  }
  public void setBoundary(GeoBoundary boundary) {
    this.boundary = boundary;
  }

  public int getColorIndex() {
    return colorIndex;
  }
  public void setColorIndex(int colorIndex) {
    this.colorIndex = colorIndex;
  }

  @Override
  public String toString() {
    return "AdminItem [id=" + objId + ", level=" + level + ", code=" + code + ", name=" + name + ", paths=" + paths + ", boundary=" + boundary + ", colorIndex=" + colorIndex + "]";
  }
}
