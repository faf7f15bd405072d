package com.google.android.gms.ads;

/**
 * Plain stand-in for the ads SDK's banner size, which is not served here: a height in dp.
 */
public final class AdSize {
  /**
   * Fixed at 50 dp here; the real smart banner's height varies with the screen.
   */
  public static final AdSize SMART_BANNER = new AdSize(50);

  private final int heightDp;

  private AdSize(int heightDp) {
    this.heightDp = heightDp;
  }

  int getHeightDp() {
    return heightDp;
  }
}
