package com.calvador.tube.mate.tubemate.video.downloader.youtube;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
