package net.ixrovex.cs6601.p3.domain;

/**
 * 
 * A company of the Fortune 50 list, as read from stock_symbols.csv
 * 
 */
public class Company {
	/**
	 * No setters, so the id, name and symbol given here stay fixed for the object's life.
	 */
	private int id;
	private String name;
	private String stockSymbol;

	public Company(int id, String name, String stockSymbol) {
		this.id = id;
		this.name = name;
		this.stockSymbol = stockSymbol;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStockSymbol() {
		return stockSymbol;
	}
}
