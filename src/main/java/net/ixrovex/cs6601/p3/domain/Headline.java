/*
 * Mutable holder for one headline: its stock symbol, text, date and dataset number. The empty
 * constructor and setters let it be filled one field at a time. The four-argument constructor sets
 * every field at once, keeping the Date reference as given.
 */
package net.ixrovex.cs6601.p3.domain;

import java.util.Date;

/**
 * 
 * A news headline for a stock on a given day, as stored in the headlines table
 * 
 */
public class Headline {
	private String stock;
	private String text;
	private Date date;
	private int dataset;

	public Headline() {
	}

	public Headline(String stock, String text, Date date, int dataset) {
		this.stock = stock;
		this.text = text;
		this.date = date;
		this.dataset = dataset;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getDataset() {
		return dataset;
	}

	public void setDataset(int dataset) {
		this.dataset = dataset;
	}
}
