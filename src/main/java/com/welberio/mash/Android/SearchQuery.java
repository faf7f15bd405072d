/*
 * Serializable record of one past search: the query text, location and category.
 */
package com.welberio.mash.Android;

import java.io.Serializable;

public class SearchQuery implements Serializable {
  private static final long serialVersionUID = -8800183364305415152L;
  private String q;
  private String loc;
  private String cat;

  public SearchQuery(String aQ, String aLoc, String aCat) {
    q = aQ;
    loc = aLoc;
    cat = aCat;
  }

  /**
   * Two queries match when all three fields match ignoring case. For example, "Bikes" equals
   * "bikes" when the location and category are the same.
   */
  public boolean equals(Object o) {
    SearchQuery other = (SearchQuery) o;
    return (other.q.equalsIgnoreCase(this.q) && other.cat.equalsIgnoreCase(this.cat) && other.loc.equalsIgnoreCase(this.loc));
  }

  public void setQ(String q) {
    this.q = q;
  }

  public String getQ() {
    return q;
  }

  public void setLoc(String loc) {
    this.loc = loc;
  }

  public String getLoc() {
    return loc;
  }

  public void setCat(String cat) {
    this.cat = cat;
  }

  public String getCat() {
    return cat;
  }
}
