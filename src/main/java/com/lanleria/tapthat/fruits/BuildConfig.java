package com.lanleria.tapthat.fruits;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
