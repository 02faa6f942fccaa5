/*
 * Holds, in final fields, two values and the tag that EventBus.postPair compares with each pair
 * subscription's tag.
 */
package com.valsafen.apphelp.event;

public class TaggedPair<M1, M2> {
	private final String tag;
	private final M1 first;
	private final M2 second;

	public TaggedPair(String tag, M1 first, M2 second) {
		this.tag = tag;
		this.first = first;
		this.second = second;
	}

	protected String getTag() {
		return tag;
	}

	public M1 getFirst() {
		return first;
	}

	public M2 getSecond() {
		return second;
	}
}
