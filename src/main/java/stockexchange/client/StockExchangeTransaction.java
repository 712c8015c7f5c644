package stockexchange.client;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A trade of an amount of a stock at a price between the ask and the bid it performed.
 */
@XmlRootElement
public class StockExchangeTransaction {
	/**
	 * The annotation lets JAXB write or read one instance as a whole XML document.
	 */
	private String stockId;
	private double price;
	private int amount;
	/**
	 * Primitive, so an absent id reads as 0, not null.
	 */
	private long askId;
	private long bidId;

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

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public long getAskId() {
		return askId;
	}

	public void setAskId(long askId) {
		this.askId = askId;
	}

	public long getBidId() {
		return bidId;
	}

	public void setBidId(long bidId) {
		this.bidId = bidId;
	}
}
