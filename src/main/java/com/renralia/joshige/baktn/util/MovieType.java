/*
 * Maps a movie_type number to the raw resource that plays it; a resource id of 0 means there is
 * nothing to play.
 */
package com.renralia.joshige.baktn.util;

import com.renralia.joshige.baktn.R;

/**
 * 再生する動画の種別（movie_type）とrawリソース
 */
public enum MovieType {
	UNKNOWN(0, 0),
	OPENING_MOVIE(1, R.raw.opening_movie);

	private final int typeId;
	private final int resourceId;

	MovieType(int typeId, int resourceId) {
		this.typeId = typeId;
		this.resourceId = resourceId;
	}

	public int typeId() {
		return typeId;
	}

	public int resourceId() {
		return resourceId;
	}

	/** 再生できる種別か */
	public static boolean checkMovieType(int typeId) {
		// UNKNOWN's id 0 and any unlisted typeId both map to resource 0. So typeId 0 or 7 gives
		// false, and 1 (OPENING_MOVIE) gives true.
		return getMovieResourceId(typeId) != 0;
	}

	public static int getMovieResourceId(int typeId) {
		for (MovieType type : values()) {
			if (type.typeId == typeId) return type.resourceId;
		}
		return 0;
	}
}
