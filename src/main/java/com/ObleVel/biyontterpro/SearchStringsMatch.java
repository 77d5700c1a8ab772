/*
 * Records one search-term hit in a text as a start and end offset.
 */
package com.ObleVel.biyontterpro;

/** 本文中で検索語が当たった範囲[start, end) */
public class SearchStringsMatch {
	public int start, end;

	public SearchStringsMatch(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
