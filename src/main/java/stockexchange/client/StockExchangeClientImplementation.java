/*
 * Talks to the exchange server over REST for queries and commands, and over JMS for transaction
 * notifications. Spring injects the URL and context, runs init to build the RestTemplate and
 * passes in the JMS registrar. Each REST method fills a path template under serverUrl and wraps
 * the returned array in a list. startListening creates or restarts a per-id listener that parses
 * XML transactions for an Observer, and close shuts the context down.
 */
package stockexchange.client;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import javax.annotation.PostConstruct;
import javax.jms.TextMessage;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jms.annotation.JmsListenerConfigurer;
import org.springframework.jms.config.JmsListenerEndpointRegistrar;
import org.springframework.jms.config.SimpleJmsListenerEndpoint;
import org.springframework.jms.listener.MessageListenerContainer;
import org.springframework.web.client.RestTemplate;

public class StockExchangeClientImplementation implements JmsListenerConfigurer, StockExchangeClient {
	/**
	 * Saved from configureJmsListeners; startListening and stopListening both dereference it, so
	 * they need that call to have happened first.
	 */
	private JmsListenerEndpointRegistrar jmsRegistrar;
	@Autowired
	private ConfigurableApplicationContext ctx;
	private RestTemplate rest;
	/**
	 * Base prepended to every REST path; the annotation supplies a local default when the property
	 * is unset.
	 */
	@Value("${afeka.stockexchange.server.url:http://localhost:8080}")
	private String serverUrl;

	@PostConstruct
	public void init() {
		this.rest = new RestTemplate();
	}

	@Override
	public void configureJmsListeners(JmsListenerEndpointRegistrar registrar) {
		this.jmsRegistrar = registrar;
	}

	@Override
	public Stock getQuote(String stockId) {
		Map<String, Object> args = new HashMap<>();
		args.put("stockId", stockId);
		// Template variables are filled from the map by name, so stockId ABC requests
		// /se/quote/ABC.
		return rest.getForObject(this.serverUrl + "/se/quote/{stockId}", Stock.class, args);
	}

	@Override
	public List<String> getStocksId() {
		String[] names = rest.getForObject(this.serverUrl + "/se/stocks", String[].class);
		return Arrays.asList(names);
	}

	@Override
	public List<StockExchangeTransaction> getTransactionsByStockId(String stockId, int size) {
		Map<String, Object> args = new HashMap<>();
		args.put("stockId", stockId);
		args.put("size", size);
		// Both entries fill the template: stockId ABC with size 10 requests
		// /se/stock/transactions/ABC?size=10.
		StockExchangeTransaction[] rv = rest.getForObject(
				this.serverUrl + "/se/stock/transactions/{stockId}?size={size}",
				StockExchangeTransaction[].class, args);
		return Arrays.asList(rv);
	}

	@Override
	public List<StockExchangeCommand> getCommandsByStockId(String stockId, int size) {
		Map<String, Object> args = new HashMap<>();
		args.put("stockId", stockId);
		args.put("size", size);
		StockExchangeCommand[] rv = rest.getForObject(this.serverUrl + "/se/stock/commands/{stockId}?size={size}",
				StockExchangeCommand[].class, args);
		return Arrays.asList(rv);
	}

	@Override
	public Long sendCommand(StockExchangeCommand command) {
		Long rv = null;

		// A type that is neither ASK nor BID, including null, sends nothing and returns null.
		if(StockCommandType.ASK.equals(command.getType()))
			rv = rest.postForObject(this.serverUrl + "/se/ask", command, Long.class);
		else if(StockCommandType.BID.equals(command.getType()))
			rv = rest.postForObject(this.serverUrl + "/se/bid", command, Long.class);

		return rv;
	}

	@Override
	public List<StockExchangeTransaction> getTransactionsForCommand(long commandId) {
		Map<String, Object> args = new HashMap<>();
		args.put("commandId", commandId);
		StockExchangeTransaction[] rv = rest.getForObject(this.serverUrl + "/se/query/{commandId}",
				StockExchangeTransaction[].class, args);
		return Arrays.asList(rv);
	}

	@Override
	public void startListening(String id, Observer observer) {
		MessageListenerContainer container = this.jmsRegistrar.getEndpointRegistry().getListenerContainer(id);
		// A listener stopped by stopListening stays registered under its id, so it is restarted
		// here rather than registered a second time.
		if (container != null && !container.isRunning()) {
			container.start();
		}

		if (container == null) {
			SimpleJmsListenerEndpoint endpoint = new SimpleJmsListenerEndpoint();
			endpoint.setId(id);
			// Only messages whose targetInvokerId property equals the id reach this listener, so
			// several ids can share one queue.
			endpoint.setSelector("targetInvokerId='" + id + "'");
			endpoint.setDestination("stockexchange-transactions-queue");
			// Any failure, such as a non-text message or bad XML, is printed and swallowed, so the
			// observer is simply not called for that message.
			endpoint.setMessageListener(message -> {
				try {
					if (!(message instanceof TextMessage)) {
						throw new Exception("unknown message type");
					}
					StringReader reader = new StringReader(((TextMessage) message).getText());
					// parse without DTDs or external entities
					XMLInputFactory xif = XMLInputFactory.newFactory();
					xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
					xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
					XMLStreamReader xsr = xif.createXMLStreamReader(reader);
					Unmarshaller unmarshaller = JAXBContext.newInstance(StockExchangeTransaction.class).createUnmarshaller();
					StockExchangeTransaction tx = unmarshaller.unmarshal(xsr, StockExchangeTransaction.class).getValue();
					// No Observable is involved, so null goes as the first argument and the
					// transaction as the second.
					observer.update(null, tx);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});

			this.jmsRegistrar.registerEndpoint(endpoint);
		}
	}

	/**
	 * Stops the container but leaves it registered, so a later startListening with the same id
	 * resumes it.
	 */
	public void stopListening(String id) {
		MessageListenerContainer container = this.jmsRegistrar.getEndpointRegistry().getListenerContainer(id);
		if (container != null && container.isRunning()) {
			container.stop();
		}
	}

	@Override
	public void close() {
		// Closes the whole Spring context, not only this client, so the bean from
		// StockExchangeClientFactory cannot be used afterwards.
		this.ctx.close();
	}

}
