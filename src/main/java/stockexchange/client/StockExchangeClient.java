/*
 * Client contract for a stock exchange: sending ask and bid commands, reading quotes, stock ids,
 * commands and transactions, and subscribing an Observer to transaction notifications for an id.
 * Being AutoCloseable, it is meant to be closed when the caller is done.
 */
package stockexchange.client;

import java.util.List;
import java.util.Observer;

public interface StockExchangeClient extends AutoCloseable{
    
    void startListening(String id, Observer observer); // observer will be notified when transactions with this invocationId happen
    
    Long sendCommand(StockExchangeCommand command);
    
    List<StockExchangeTransaction> getTransactionsForCommand(long commandId);
    
    Stock getQuote(String stockId);
    
    List<String> getStocksId();
    
    List<StockExchangeTransaction> getTransactionsByStockId(String stockId, int size);
    
    List<StockExchangeCommand> getCommandsByStockId(String stockId, int size);
}
