package com.qihoo.sdk.report;

/** Stand-in of the maker's statistics SDK: the A/B test group that an event is reported under. */
public class AbTestTag {
}
