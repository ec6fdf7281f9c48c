/*
 * Holds the user's ranking and two counts, all strings; toString prints the id and all three on
 * one line.
 */
package com.jalvirix.entities;

/**
 * The user's recommend ranking.
 */
public class RankInfo {

	public int id;
	public String ranking;
	public String referrerNum;
	public String recommendNum;

	@Override
	public String toString() {
		return "RankInfo{" + "id=" + id
				+ ", ranking=" + ranking
				+ ", referrerNum=" + referrerNum
				+ ", recommendNum=" + recommendNum + "}";
	}
}
