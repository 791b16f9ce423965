/*
 * Holds the tag of a local notification to cancel; isValid accepts only tags of zero or more, so
 * -1 fails.
 */
package com.renralia.joshige.baktn.notification;

public class LocalNotificationCancelEntity {

	private final int tag;

	public LocalNotificationCancelEntity(int tag) throws Exception {
		super();
		this.tag = tag;
	}

	public boolean isValid() {
		boolean result = true;
		if (tag < 0) {
			result = false;
		}
		return result;
	}

	public int getTag() {
		return tag;
	}

}
