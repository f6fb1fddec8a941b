/*
 * Collects the outcome of one administrative search: a status, a total count and the parsed
 * AdminItem list, which starts empty.
 */
package com.jalrolix.maps.features;

import java.util.ArrayList;

public class SearchResult {
  private int total = 0;
  /**
   * Defaults to OK, and FeatureSearch overwrites it on every path.
   */
  private ResponseStatus status = ResponseStatus.OK;
  private ArrayList<AdminItem> items;

  public SearchResult(){
    items = new ArrayList<AdminItem>();
  }

  /**
   * After each non-null add, total is at least the list size; setTotal can still lower it
   * afterwards.
   */
  public void addItem(AdminItem item){
    if(item != null){
      items.add(item);
      if(total < items.size()){
        total = items.size();
      }
    }
  }
  public int getItemCount(){
    return items.size();
  }
  public final AdminItem getItem(int index){
    return (index < 0 || index >= items.size()) ? null : items.get(index);
  }

  public ResponseStatus getStatus() {
    return status;
  }
  public void setStatus(ResponseStatus status) {
    this.status = status;
  }
  public void setStatusCode(int code){
    this.status = ResponseStatus.fromCode(code);
  }

  public int getTotal() {
    return total;
  }
  public void setTotal(int total) {
    this.total = total;
  }

  /**
   * Returns the live list, so changes made by callers affect this result.
   */
  public final ArrayList<AdminItem> getItems() {
    return items;
  }
  public void setItems(ArrayList<AdminItem> items) {
    this.items = items;
  }
}
