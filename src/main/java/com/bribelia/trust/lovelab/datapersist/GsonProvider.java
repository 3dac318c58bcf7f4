package com.bribelia.trust.lovelab.datapersist;

import com.google.gson.Gson;

/**
 * 
 * A {@link GsonProvider} which instantiates {@link Gson} singleton. use {@link GsonDataStore} to convert Json to Java Object or Java object to JSON.
 *
 */
public class GsonProvider {
  private static Gson gson;
  private static GsonProvider sInstance = null;

  private GsonProvider(){
    gson = new Gson();
  }

  public static GsonProvider getInstance() {
    if (sInstance == null) {
      sInstance = new GsonProvider();
    }

    return sInstance;
  }

  /**
   * Returns null until getInstance has been called once, because only the constructor assigns
   * gson.
   */
  public static Gson getGson() {
    return gson;
  }
}
