package com.calvoto.tg01;

public final class BuildConfig {

	public static final boolean DEBUG = false;

}
