package com.jalvirix.entities;

/**
 * A payment record of a patient card, or (isSection 1) the header of a month's records.
 */
public class TradeRecordInfo {

	public Integer id;
	public Integer tid;
	public int type;
	public int isSection;
	public int bizType;
	public String bizId;
	public String orderNo;
	public String outpatientId;
	public String departName;
	public String status;
	public String completeTime;
	public String bastTime;
	public String payMonth;
	public double amount;
	public double totalAmount;
	public int totalCount;
	public int totalNumber;

	public static TradeRecordInfo buideSection(String payMonth, double totalAmount) {
		TradeRecordInfo section = new TradeRecordInfo();
		section.isSection = 1;
		section.payMonth = payMonth;
		section.totalAmount = totalAmount;
		return section;
	}
}
