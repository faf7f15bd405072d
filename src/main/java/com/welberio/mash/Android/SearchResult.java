/*
 * Holds one row of search results. The url field also marks special rows: "header" for a date
 * separator and "more" for the row that asks for further results, as read by SearchResultManager
 * and SearchActivity.
 */
package com.welberio.mash.Android;

public class SearchResult {
  private String url;
  private String title;
  private String dt;
  private String price;
  private String loc;
  private String img;
  private String site;

  /**
   * Arguments come in field order: url, title, date, price, location, image URL, site.
   */
  public SearchResult(String u, String t, String d, String p, String l, String i, String s) {
    url = u;
    title = t;
    dt = d;
    price = p;
    loc = l;
    img = i;
    site = s;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public void setDt(String dt) {
    this.dt = dt;
  }

  public String getDt() {
    return dt;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public String getPrice() {
    return price;
  }

  public void setLoc(String loc) {
    this.loc = loc;
  }

  public String getLoc() {
    return loc;
  }

  public void setImg(String img) {
    this.img = img;
  }

  public String getImg() {
    return img;
  }

  public void setSite(String site) {
    this.site = site;
  }

  public String getSite() {
    return site;
  }
}
