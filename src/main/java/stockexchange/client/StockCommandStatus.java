/*
 * Three status values for a stock exchange command: committed, performed or canceled.
 */
package stockexchange.client;

public enum StockCommandStatus {
	COMMITTED,
	PERFORMED,
	CANCELED
}
