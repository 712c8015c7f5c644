/*
 * A mutable bean for one order. The sender fills in the stock, side, price, amount and invoker;
 * the id and status are set afterwards.
 */
package stockexchange.client;

/**
 * An ASK or BID for an amount of a stock at a price; the server gives it its id and status.
 */
public class StockExchangeCommand {
	/**
	 * Boxed, so an unsent command's id is null, not 0.
	 */
	private Long id;
	private String stockId;
	private StockCommandType type;
	private double price;
	private int amount;
	/**
	 * The tests' startListening subscriptions pick out transactions by this value.
	 */
	private String invokerId;
	private StockCommandStatus status;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getStockId() {
		return stockId;
	}

	public void setStockId(String stockId) {
		this.stockId = stockId;
	}

	public StockCommandType getType() {
		return type;
	}

	public void setType(StockCommandType type) {
		this.type = type;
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

	public String getInvokerId() {
		return invokerId;
	}

	public void setInvokerId(String invokerId) {
		this.invokerId = invokerId;
	}

	public StockCommandStatus getStatus() {
		return status;
	}

	public void setStatus(StockCommandStatus status) {
		this.status = status;
	}
}
