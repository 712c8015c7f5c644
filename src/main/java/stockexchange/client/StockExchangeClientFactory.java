/*
 * Starts a Spring Boot context when the class loads and hands out the client bean it defines, so
 * static callers get the context-managed implementation with its injected URL and JMS wiring.
 */
package stockexchange.client;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class StockExchangeClientFactory {
	@Bean
	public StockExchangeClient createClient() {
		return new StockExchangeClientImplementation();
	}

	/**
	 * Runs during class initialization, so the first static use of this class starts the whole
	 * application.
	 */
	private static ConfigurableApplicationContext ctx = SpringApplication.run(StockExchangeClientFactory.class);

	public static StockExchangeClient getClient() {
		return ctx.getBean(StockExchangeClient.class);

	}
}
