package com.google.android.gms.ads;

/**
 * Plain stand-in for the ads SDK's request, which is not served here: it carries nothing.
 */
public final class AdRequest {
  public static final String DEVICE_ID_EMULATOR = "EMULATOR";

  private AdRequest() {}

  public static final class Builder {
    public Builder addTestDevice(String deviceId) {
      return this;
    }

    public AdRequest build() {
      return new AdRequest();
    }
  }
}
