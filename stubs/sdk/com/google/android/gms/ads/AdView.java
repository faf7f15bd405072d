package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Plain stand-in for the ads SDK's banner view, which is not served here: a grey bar as wide as its
 * parent and as high as its AdSize. It loads and shows no ads.
 */
public class AdView extends View {
  private AdSize adSize = AdSize.SMART_BANNER;

  public AdView(Context context) {
    super(context);
    setBackgroundColor(0xFF9E9E9E);
  }

  public void setAdSize(AdSize size) {
    adSize = size;
  }

  public void setAdUnitId(String adUnitId) {}

  public void loadAd(AdRequest request) {}

  public void resume() {}

  public void pause() {}

  public void destroy() {}

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float density = getResources().getDisplayMetrics().density;
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Math.round(adSize.getHeightDp() * density));
  }
}
