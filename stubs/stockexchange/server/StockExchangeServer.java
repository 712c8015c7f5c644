/*
 * Stand-in for the stock exchange server: in memory, REST on http://localhost:8080, transactions
 * sent as XML through an embedded ActiveMQ broker on tcp://localhost:61616.
 */
package stockexchange.server;

import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.*;

import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stockexchange.client.*;

public class StockExchangeServer {
	private static final ObjectMapper json = new ObjectMapper();
	// newest first
	private static final List<StockExchangeCommand> commands = new ArrayList<>();
	private static final List<StockExchangeTransaction> transactions = new ArrayList<>();
	private static final Map<Long, Integer> openAmounts = new HashMap<>();
	private static Session session;
	private static MessageProducer producer;
	private static Marshaller marshaller;

	public static void main(String[] args) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:61616");
		broker.start();
		session = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection()
				.createSession(false, Session.AUTO_ACKNOWLEDGE);
		producer = session.createProducer(session.createQueue("stockexchange-transactions-queue"));
		marshaller = JAXBContext.newInstance(StockExchangeTransaction.class).createMarshaller();
		// one thread serves every request, so the lists need no locks
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		http.createContext("/se/", StockExchangeServer::handle);
		http.start();
	}

	private static void handle(HttpExchange exchange) {
		try (exchange) {
			String[] path = exchange.getRequestURI().getPath().split("/");
			Object answer = switch (path[2]) {
			case "ask", "bid" -> {
				StockExchangeCommand command = json.readValue(exchange.getRequestBody(), StockExchangeCommand.class);
				command.setType(StockCommandType.valueOf(path[2].toUpperCase()));
				yield match(command);
			}
			case "stocks" -> commands.stream().map(StockExchangeCommand::getStockId).distinct().toArray();
			case "quote" -> {
				Stock stock = new Stock();
				stock.setStockId(path[3]);
				transactions.stream().filter(t -> t.getStockId().equals(path[3])).findFirst()
						.ifPresent(t -> stock.setPrice(t.getPrice()));
				yield commands.stream().anyMatch(c -> c.getStockId().equals(path[3])) ? stock : null;
			}
			case "query" -> {
				long id = Long.parseLong(path[3]);
				yield transactions.stream().filter(t -> t.getAskId() == id || t.getBidId() == id).toArray();
			}
			default -> (path[3].equals("commands") ? commands.stream().filter(c -> c.getStockId().equals(path[4]))
					: transactions.stream().filter(t -> t.getStockId().equals(path[4])))
					.limit(Long.parseLong(exchange.getRequestURI().getQuery().substring(5))).toArray();
			};
			byte[] body = json.writeValueAsBytes(answer);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Trades the command against the earlier committed commands of the other side whose prices
	 * cross, oldest first, at the earlier command's price.
	 */
	private static long match(StockExchangeCommand command) throws Exception {
		command.setId(commands.size() + 1L);
		command.setStatus(StockCommandStatus.COMMITTED);
		openAmounts.put(command.getId(), command.getAmount());
		boolean ask = command.getType() == StockCommandType.ASK;
		for (int i = commands.size() - 1; i >= 0 && openAmounts.get(command.getId()) > 0; i--) {
			StockExchangeCommand other = commands.get(i);
			StockExchangeCommand askCommand = ask ? command : other, bidCommand = ask ? other : command;
			if (other.getType() != command.getType() && other.getStatus() == StockCommandStatus.COMMITTED
					&& other.getStockId().equals(command.getStockId()) && bidCommand.getPrice() >= askCommand.getPrice()) {
				StockExchangeTransaction tx = new StockExchangeTransaction();
				tx.setStockId(command.getStockId());
				tx.setPrice(other.getPrice());
				tx.setAmount(Math.min(openAmounts.get(command.getId()), openAmounts.get(other.getId())));
				tx.setAskId(askCommand.getId());
				tx.setBidId(bidCommand.getId());
				transactions.add(0, tx);
				StringWriter xml = new StringWriter();
				marshaller.marshal(tx, xml);
				for (StockExchangeCommand side : List.of(command, other)) {
					if (openAmounts.merge(side.getId(), -tx.getAmount(), Integer::sum) == 0)
						side.setStatus(StockCommandStatus.PERFORMED);
					TextMessage message = session.createTextMessage(xml.toString());
					message.setStringProperty("targetInvokerId", side.getInvokerId());
					producer.send(message);
				}
			}
		}
		commands.add(0, command);
		return command.getId();
	}
}
