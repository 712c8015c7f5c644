/*
 * Integration tests. Before any test, one in-process server is started and one client is shared.
 * Each test sends one-share commands for its own stock id, so the others' server state does not
 * affect its counts. Only the close test has an order, the largest value, so it runs last and the
 * shared client stays open for the rest.
 */
package stockexchange.client;

import static org.junit.jupiter.api.Assertions.*;
import static stockexchange.client.StockCommandType.*;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.*;

import stockexchange.server.StockExchangeServer;

/**
 * Each job of the client against the stand-in server, started in this JVM.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StockExchangeClientTest {
	private static StockExchangeClient client;

	@BeforeAll
	static void start() throws Exception {
		StockExchangeServer.main(null);
		client = StockExchangeClientFactory.getClient();
	}

	private static Long send(String stockId, StockCommandType type, double price, String invokerId) {
		StockExchangeCommand command = new StockExchangeCommand();
		command.setStockId(stockId);
		command.setType(type);
		command.setPrice(price);
		// With every amount at 1, each crossing pair fills completely, which keeps the expected
		// transaction counts simple.
		command.setAmount(1);
		command.setInvokerId(invokerId);
		return client.sendCommand(command);
	}

	@Test
	void stockIds() {
		send("IDS", ASK, 10, "x");
		assertTrue(client.getStocksId().contains("IDS"));
	}

	@Test
	void quoteHasThePriceOfTheLastTransaction() {
		send("QUOTE", ASK, 10, "x");
		send("QUOTE", BID, 12, "x");
		send("QUOTE", BID, 11, "x");
		send("QUOTE", ASK, 9, "x");
		// Ask 10 fills bid 12. Bid 11 then has no open ask, and ask 9 fills it, so the last trade
		// is expected at the bid's price, 11.
		assertEquals(11, client.getQuote("QUOTE").getPrice());
	}

	@Test
	void sendCommandPostsAskAndBid() {
		Long ask = send("SEND", ASK, 10, "x");
		Long bid = send("SEND", BID, 9, "x");
		List<StockExchangeCommand> commands = client.getCommandsByStockId("SEND", 2);
		// Commands are expected newest first: the bid, then the ask.
		assertEquals(List.of(bid, BID, ask, ASK), List.of(commands.get(0).getId(), commands.get(0).getType(),
				commands.get(1).getId(), commands.get(1).getType()));
		// A command with no stock, type or price is expected to yield a null id.
		assertNull(client.sendCommand(new StockExchangeCommand()));
	}

	@Test
	void transactionsOfACommand() {
		Long ask = send("QUERY", ASK, 10, "x");
		List<StockExchangeTransaction> transactions = client.getTransactionsForCommand(send("QUERY", BID, 10, "x"));
		// Equal prices cross, so the bid at 10 is expected to make exactly one transaction,
		// against the earlier ask.
		assertEquals(1, transactions.size());
		assertEquals(ask, transactions.get(0).getAskId());
	}

	@Test
	void lastTransactionsAndCommandsOfAStock() {
		send("LAST", ASK, 10, "x");
		send("LAST", BID, 10, "x");
		send("LAST", ASK, 20, "x");
		Long last = send("LAST", BID, 20, "x");
		// Two pairs trade, at 10 and then at 20. A limit of 1 is expected to return only the newer
		// one.
		List<StockExchangeTransaction> transactions = client.getTransactionsByStockId("LAST", 1);
		assertEquals(1, transactions.size());
		assertEquals(20, transactions.get(0).getPrice());
		List<StockExchangeCommand> commands = client.getCommandsByStockId("LAST", 3);
		assertEquals(3, commands.size());
		// Three of the four commands come back newest first, so the first is the final bid.
		assertEquals(last, commands.get(0).getId());
	}

	@Test
	void listeningHearsOnlyItsInvokerIdAndAgainAfterARestart() throws Exception {
		BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
		client.startListening("alice", (observable, transaction) -> heard.add(transaction));
		Long ask = send("LISTEN", ASK, 10, "alice");
		send("LISTEN", BID, 10, "bob");
		assertEquals(ask, ((StockExchangeTransaction) heard.poll(10, TimeUnit.SECONDS)).getAskId());
		// Bob is the other side of the same trade, but alice's subscription must not receive a
		// second copy.
		assertNull(heard.poll(1, TimeUnit.SECONDS));
		((StockExchangeClientImplementation) client).stopListening("alice");
		Long bid = send("LISTEN", BID, 10, "alice");
		send("LISTEN", ASK, 10, "bob");
		// While alice is stopped, her trade with bob must not reach the queue.
		assertNull(heard.poll(1, TimeUnit.SECONDS));
		client.startListening("alice", null);
		// Restarting with a null listener is expected to feed the same queue, delivering the trade
		// made while alice was stopped.
		assertEquals(bid, ((StockExchangeTransaction) heard.poll(10, TimeUnit.SECONDS)).getBidId());
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void closeClosesTheContext() throws Exception {
		client.close();
		// After close, the factory is expected to refuse with IllegalStateException, so this test
		// must stay last.
		assertThrows(IllegalStateException.class, StockExchangeClientFactory::getClient);
	}
}
