/*
 * Walks through the client against a running server: it subscribes invoker id alice with a
 * listener that prints each transaction it hears, sends alice's ask at 10 and bob's bid at 12 for
 * 100 ACME, and prints every query result. It then sleeps two seconds before closing, so
 * transactions still arriving can reach the listener.
 */
import com.fasterxml.jackson.databind.ObjectMapper;

import stockexchange.client.*;

/**
 * The library's example: run it while the stand-in server runs.
 */
public class Example {
	private static final ObjectMapper json = new ObjectMapper();

	public static void main(String[] args) throws Exception {
		StockExchangeClient client = StockExchangeClientFactory.getClient();
		client.startListening("alice", (observable, transaction) -> print("alice heard", transaction));
		Long ask = client.sendCommand(command(StockCommandType.ASK, 10, "alice"));
		Long bid = client.sendCommand(command(StockCommandType.BID, 12, "bob"));
		print("ask", ask);
		print("bid", bid);
		print("stocks", client.getStocksId());
		print("quote", client.getQuote("ACME"));
		print("ask's transactions", client.getTransactionsForCommand(ask));
		print("last commands", client.getCommandsByStockId("ACME", 2));
		print("last transactions", client.getTransactionsByStockId("ACME", 2));
		Thread.sleep(2000);
		client.close();
	}

	private static StockExchangeCommand command(StockCommandType type, double price, String invokerId) {
		StockExchangeCommand command = new StockExchangeCommand();
		command.setStockId("ACME");
		command.setType(type);
		command.setPrice(price);
		command.setAmount(100);
		command.setInvokerId(invokerId);
		return command;
	}

	private static void print(String label, Object value) {
		// Jackson's valueToTree turns the bean, list or id into a JSON tree, and concatenating
		// that tree prints it as JSON text.
		System.out.println(label + ": " + json.valueToTree(value));
	}
}
