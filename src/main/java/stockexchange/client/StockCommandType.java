/*
 * Marks a command as an ask or a bid; sendCommand uses it to pick the server endpoint.
 */
package stockexchange.client;

public enum StockCommandType {
	ASK,
	BID
	
}
