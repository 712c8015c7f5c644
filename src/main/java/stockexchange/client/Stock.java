package stockexchange.client;

/**
 * A stock's quote: its id and the price of its last transaction.
 */
public class Stock {
	private String stockId;
	/**
	 * Stays 0.0 until set, so 0 is also what an unset quote reads.
	 */
	private double price;

	public String getStockId() {
		return stockId;
	}

	public void setStockId(String stockId) {
		this.stockId = stockId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
