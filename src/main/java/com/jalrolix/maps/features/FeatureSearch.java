/*
 * Runs administrative-area lookups by code, point, circle or bounding box against a map web
 * service and turns the JSON replies into SearchResult objects. Each synchronous search builds a
 * URL through MapUrls from the current level and result-field mask, downloads the text through
 * TileUtils on the calling thread, checks the reply's status, and parses each entry of "items"
 * with parseAdminItem and parseBounds. The async variants run the same calls inside SearchTask,
 * which tells a SearchListener when the search starts and hands it the result at the end.
 */
package com.jalrolix.maps.features;

import android.os.AsyncTask;

import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.maps.tile.MapConfig;
import com.jalrolix.maps.tile.MapUrls;
import com.jalrolix.maps.tile.TileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class FeatureSearch {
  /**
   * Bit mask of ResultField flags sent with each request; the default asks for every field
   * (0x00FF).
   */
  int resultFields = ResultField.ALL.getFlag();
  /**
   * The tier to search at. Each search reads it when it runs, so for an async call it is read on
   * the background thread.
   */
  AdminLevel level = AdminLevel.PROVINCE;
  
  public FeatureSearch() {
  }
  
  /**
   * Build the value with ResultField.combine; for example, combine(CODE, NAME) gives 0x0003.
   */
  public void setResultFields(int resultFields) {
    this.resultFields = resultFields;
  }
  public int getResultFields() {
    return resultFields;
  }
  public void setLevel(AdminLevel level) {
    this.level = level;
  }
  public AdminLevel getLevel() {
    return level;
  }
  
  /**
   * Blocks on a network download, so it belongs off the main thread; searchByCodeAsync runs it in
   * the background. The status ends as INVALID_REQUEST for a null code, a failed download or a
   * reply without "status". It ends as ERROR if parsing throws, and otherwise it takes the
   * server's status code.
   */
  public SearchResult searchByCode(String code){
    SearchResult result = new SearchResult();
    // Overrides SearchResult's default of OK; every branch below then replaces this value.
    result.setStatus(ResponseStatus.UNKNOWN_ERROR);
    if(code == null){
      result.setStatus(ResponseStatus.INVALID_REQUEST);
    }else{
      String urlStr = MapUrls.getAdminCodeUrl(code, this.level, this.resultFields);
      String resultStr = TileUtils.downloadText(urlStr);
      if(resultStr != null){
        try{
          JSONObject json = new JSONObject(resultStr);
          if(json.has("status")){
            // The server status replaces the initial value, and the items are read only when it
            // maps to OK.
            int status = json.getInt("status") ;
            result.setStatusCode(status);
            if(json.has("total")){
              result.setTotal(json.getInt("total"));
            }
            if(result.getStatus() == ResponseStatus.OK){
              // getJSONArray throws if "items" is missing or is not an array, and the catch below
              // turns that into ERROR.
              JSONArray array = json.getJSONArray("items");
              int len = array.length();
              int itemCount = 0;
              for(int i = 0; i < len; i++){
                JSONObject ao = array.getJSONObject(i);
                AdminItem item = parseAdminItem(ao);
                if(item != null){
                  result.addItem(item);
                  itemCount++;
                }
              }
              // total is first taken from the reply, and both addItem and this check only ever
              // raise it. It therefore ends at least at the number of parsed items; for example, a
              // reply total of 3 with 5 parsed items ends as 5.
              if(itemCount > result.getTotal()){
                result.setTotal(itemCount);
              }
            }
          }else{
            result.setStatus(ResponseStatus.INVALID_REQUEST);
          }
        }catch(Exception ex){
          ex.printStackTrace();
          // Items added before the exception stay in the result alongside the ERROR status.
          result.setStatus(ResponseStatus.ERROR);
        }
      }else{
        // A null download is reported with the same INVALID_REQUEST status as a null code.
        result.setStatus(ResponseStatus.INVALID_REQUEST);
      }
    }
    return result;
  }
  
  /**
   * Starts a SearchTask. The listener must be non-null because both callbacks are called on it
   * directly, and the operation name picks the branch in executeSearch.
   */
  public void searchByCodeAsync(String code, SearchListener listener){
    new SearchTask(this, listener, "getFeatureFromCode").execute(code);
  }
  
  /**
   * Same flow as searchByCode, with the point sent through MapUrls.getAdminPointUrl. A null point
   * gives INVALID_REQUEST without any request being made.
   */
  public SearchResult searchByLatLng(GeoPoint point){
    SearchResult result = new SearchResult();
    result.setStatus(ResponseStatus.UNKNOWN_ERROR);
    if(point == null){
      result.setStatus(ResponseStatus.INVALID_REQUEST);
    }else{
      String urlStr = MapUrls.getAdminPointUrl(point, this.level, this.resultFields);
      String resultStr = TileUtils.downloadText(urlStr);
      if(resultStr != null){
        try{
          JSONObject json = new JSONObject(resultStr);
          if(json.has("status")){
            int status = json.getInt("status") ;
            result.setStatusCode(status);
            if(json.has("total")){
              result.setTotal(json.getInt("total"));
            }
            if(result.getStatus() == ResponseStatus.OK){
              JSONArray array = json.getJSONArray("items");
              int len = array.length();
              int itemCount = 0;
              for(int i = 0; i < len; i++){
                JSONObject ao = array.getJSONObject(i);
                AdminItem item = parseAdminItem(ao);
                if(item != null){
                  result.addItem(item);
                  itemCount++;
                }
              }
              if(itemCount > result.getTotal()){
                result.setTotal(itemCount);
              }
            }
          }else{
            result.setStatus(ResponseStatus.INVALID_REQUEST);
          }
        }catch(Exception ex){
          ex.printStackTrace();
          result.setStatus(ResponseStatus.ERROR);
        }
      }else{
        result.setStatus(ResponseStatus.INVALID_REQUEST);
      }
    }
    return result;
  }
  
  public void searchByLatLngAsync(GeoPoint point, SearchListener listener){
    new SearchTask(this, listener, "getFeatureFromLatLng").execute(point);
  }
  
  /**
   * Same flow as searchByCode. Only a null center is rejected here; radius is passed unchecked to
   * MapUrls.getAdminCircleUrl.
   */
  public SearchResult searchByCircle(GeoPoint center, double radius){
    SearchResult result = new SearchResult();
    result.setStatus(ResponseStatus.UNKNOWN_ERROR);
    if(center == null){
      result.setStatus(ResponseStatus.INVALID_REQUEST);
    }else{
      String urlStr = MapUrls.getAdminCircleUrl(center, radius, this.level, this.resultFields);
      String resultStr = TileUtils.downloadText(urlStr);
      if(resultStr != null){
        try{
          JSONObject json = new JSONObject(resultStr);
          if(json.has("status")){
            int status = json.getInt("status") ;
            result.setStatusCode(status);
            if(json.has("total")){
              result.setTotal(json.getInt("total"));
            }
            if(result.getStatus() == ResponseStatus.OK){
              JSONArray array = json.getJSONArray("items");
              int len = array.length();
              int itemCount = 0;
              for(int i = 0; i < len; i++){
                JSONObject ao = array.getJSONObject(i);
                AdminItem item = parseAdminItem(ao);
                if(item != null){
                  result.addItem(item);
                  itemCount++;
                }
              }
              if(itemCount > result.getTotal()){
                result.setTotal(itemCount);
              }
            }
          }else{
            result.setStatus(ResponseStatus.INVALID_REQUEST);
          }
        }catch(Exception ex){
          ex.printStackTrace();
          result.setStatus(ResponseStatus.ERROR);
        }
      }else{
        result.setStatus(ResponseStatus.INVALID_REQUEST);
      }
    }
    return result;
  }
  
  /**
   * radius is boxed because AsyncTask parameters are objects. executeSearch unboxes it, so a null
   * radius throws on the background thread.
   */
  public void searchByCircleAsync(GeoPoint center, Double radius, SearchListener listener){
    new SearchTask(this, listener, "getFeatureFromCircle").execute(center, radius);
  }
  
  /**
   * Same flow as searchByCode; a null bounds is rejected before any download.
   */
  public SearchResult searchByBounds(GeoBoundary bounds){
    SearchResult result = new SearchResult();
    result.setStatus(ResponseStatus.UNKNOWN_ERROR);
    if(bounds == null){
      result.setStatus(ResponseStatus.INVALID_REQUEST);
    }else{
      String urlStr = MapUrls.getAdminViewUrl(bounds, this.level, this.resultFields);
      String resultStr = TileUtils.downloadText(urlStr);
      if(resultStr != null){
        try{
          JSONObject json = new JSONObject(resultStr);
          if(json.has("status")){
            int status = json.getInt("status") ;
            result.setStatusCode(status);
            if(json.has("total")){
              result.setTotal(json.getInt("total"));
            }
            if(result.getStatus() == ResponseStatus.OK){
              JSONArray array = json.getJSONArray("items");
              int len = array.length();
              int itemCount = 0;
              for(int i = 0; i < len; i++){
                JSONObject ao = array.getJSONObject(i);
                AdminItem item = parseAdminItem(ao);
                if(item != null){
                  result.addItem(item);
                  itemCount++;
                }
              }
              if(itemCount > result.getTotal()){
                result.setTotal(itemCount);
              }
            }
          }else{
            result.setStatus(ResponseStatus.INVALID_REQUEST);
          }
        }catch(Exception ex){
          ex.printStackTrace();
          result.setStatus(ResponseStatus.ERROR);
        }
      }else{
        result.setStatus(ResponseStatus.INVALID_REQUEST);
      }
    }
    return result;
  }
  
  public void searchByBoundsAsync(GeoBoundary bounds, SearchListener listener){
    // "getFeatureFromCircleView" is the name executeSearch maps to searchByBounds, so the two
    // strings must stay in step.
    new SearchTask(this, listener, "getFeatureFromCircleView").execute(bounds);
  }
  
  /**
   * Returns null only for null json. Otherwise every key is optional, and an exception stops the
   * filling but the partly filled item is still returned, holding whatever fields were read before
   * the error.
   */
  private AdminItem parseAdminItem(JSONObject json){
    AdminItem result = null;
    if(json != null){
      result = new AdminItem();
      try{
        if(json.has("obj_id")){
          result.setObjId(json.getString("obj_id"));
        }
        if(json.has("level")){
          // Unknown level numbers become PROVINCE through AdminLevel.fromValue.
          result.setLevel(AdminLevel.fromValue(json.getInt("level")));
        }
        if(json.has("code")){
          result.setCode(json.getString("code"));
        }
        if(json.has("name")){
          result.setName(json.getString("name"));
        }
        if(json.has("colorIndex")){
          result.setColorIndex(json.getInt("colorIndex"));
        }
        if(json.has("bound")){
          // getJSONObject throws if "bound" is not an object, and the catch below handles that.
          JSONObject jo = json.getJSONObject("bound");
          GeoBoundary boundary = parseBounds(jo);
          result.setBoundary(boundary);
        }
        // "paths" is either an array of encoded polylines or a single encoded polyline
        if(json.has("paths")){
          String pathData = null;
          // Reads the raw value first to decide between the array form and the single-string form.
          Object o = json.get("paths");
          if(o instanceof JSONArray){
            JSONArray array = json.getJSONArray("paths");
            int len = array.length();
            for(int i = 0; i < len; i++){
              pathData = array.getString(i);
              // Each string is decoded on its own into a separate path, and addPath skips a null
              // decode result.
              ArrayList<GeoPoint> points = TileUtils.decodePolyline(pathData, MapUrls.DEFAULT_MODE);
              result.addPath(points);
            }
          }else{
            pathData = json.getString("paths");
            ArrayList<GeoPoint> points = TileUtils.decodePolyline(pathData, MapUrls.DEFAULT_MODE);
            result.addPath(points);
          }
        }
      }catch(Exception ex){
        MapConfig.logError("Parse JSON Object error!");
        // The stack trace is printed only when MapUrls.cacheEnabled is set, while the log line is
        // always written.
        if(MapUrls.cacheEnabled){
          ex.printStackTrace();
        }
      }
    }
    return result;
  }

  /**
   * Corners arrive with x as longitude and y as latitude, so the values are swapped into
   * GeoPoint's (lat, lon) order. A missing corner stays null and is still passed to GeoBoundary. A
   * malformed corner makes getDouble throw, and the method then returns null.
   */
  private GeoBoundary parseBounds(JSONObject json) {
    GeoBoundary result = null;
    try{
      GeoPoint sw = null, ne = null;
      if(json.has("sw")){
        JSONObject jo = json.getJSONObject("sw");
        double lon = jo.getDouble("x");
        double lat = jo.getDouble("y");
        sw = new GeoPoint(lat, lon);
      }
      if(json.has("ne")){
        JSONObject jo = json.getJSONObject("ne");
        double lon = jo.getDouble("x");
        double lat = jo.getDouble("y");
        ne = new GeoPoint(lat, lon);
      }
      result = new GeoBoundary(sw, ne);
    }catch(Exception ex){
      MapConfig.logError("Parse JSON Object error!");
      if(MapUrls.cacheEnabled){
        ex.printStackTrace();
      }
    }
    return result;
  }

  /**
   * onPreExecute runs on the main thread before the search, doInBackground runs the blocking
   * search, and onPostExecute hands the result back on the main thread. Both listener callbacks
   * therefore arrive on the main thread.
   */
  protected class SearchTask extends AsyncTask{
    private FeatureSearch search;
    private SearchListener listener;
    private String operation;
    
    public SearchTask(FeatureSearch search, SearchListener listener, String operation){
      this.search = search;
      this.listener = listener;
      this.operation = operation;
    }
    
    @Override
    protected void onPreExecute() {
      listener.onSearchStart(search);
    }
    
    @Override
    protected Object doInBackground(Object... params) {
      Object result = executeSearch(params);
      return result;
    }
    
    /**
     * Chooses the search by operation name, ignoring case. params are cast by position, so the
     * argument order given by the async starters must match these casts. An unknown name yields
     * null, and that null is then delivered to the listener.
     */
    protected SearchResult executeSearch(Object... params){
      SearchResult result = null;
      if("getFeatureFromCode".equalsIgnoreCase(operation)){
        String code = (String)params[0];
        result = search.searchByCode(code);
      }else if("getFeatureFromLatLng".equalsIgnoreCase(operation)){
        GeoPoint point = (GeoPoint)params[0];
        result = search.searchByLatLng(point);
      }else if("getFeatureFromCircle".equalsIgnoreCase(operation)){
        GeoPoint center = (GeoPoint)params[0];
        Double radius = (Double)params[1];
        result = search.searchByCircle(center, radius);
      }else if("getFeatureFromCircleView".equalsIgnoreCase(operation)){
        GeoBoundary bounds = (GeoBoundary)params[0];
        result = search.searchByBounds(bounds);
      }
      return result;
    }
    
    @Override
    protected void onPostExecute(Object result) {
      SearchResult searchResult = (SearchResult)result;
      deliverResult(searchResult);
    }
    
    protected void deliverResult(SearchResult result){
      listener.onSearchResult(result);
    }
  }
  
  /**
   * Callbacks for the async searches: onSearchStart receives the FeatureSearch instance and
   * onSearchResult receives the finished result. That result is null only for an unrecognised
   * operation name.
   */
  public interface SearchListener {
    public void onSearchStart(FeatureSearch search);
    public void onSearchResult(SearchResult result);
  }

}
