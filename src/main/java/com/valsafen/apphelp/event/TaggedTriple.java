/*
 * Holds, in final fields, three values and the tag that EventBus.postTriple compares with each
 * triple subscription's tag; the values, null included, are passed to listeners unchanged.
 */
package com.valsafen.apphelp.event;

public class TaggedTriple<M1, M2, M3> {

	private final String tag;
	private final M1 first;
	private final M2 second;
	private final M3 third;

	public TaggedTriple(final String tag, final M1 first, final M2 second,
			final M3 third) {
		this.tag = tag;
		this.first = first;
		this.second = second;
		this.third = third;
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

	public M3 getThird() {
		return third;
	}

}
