package com.soldeno.bizizgz;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
