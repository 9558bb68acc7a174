/*
 * Tracks a gem balance in three parts. gemsState holds totals confirmed by the server,
 * gemsTransactionsUpdate holds the summed, numbered transactions not yet confirmed, and
 * mylandSource holds MYLAND adds and spends not yet turned into transactions. addGems and
 * removeGems record into mylandSource. getSyncData turns those into numbered transactions,
 * serializes every pending one and marks them as syncing. gemsSynced(true) folds the syncing
 * transactions into gemsState, while updateGems overwrites gemsState from a server response and
 * drops pending transactions up to its txnId. The public methods are synchronized on the instance,
 * so these steps never interleave.
 */
package com.briratec.app.model;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GemsData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private static final String TAG = "GemsData";
	
	/**
	 * Only MYLAND changes anything in addGems and removeGems. MAX_SIZE has no source string, so
	 * getSyncData leaves out transactions of that type.
	 */
	public static enum Type {
		MYLAND,
		IN_APP_PURCHASE,
		DISABLE_ADS,
		TAPJOY,
		MAX_SIZE
	}
    /**
     * Returns null for MAX_SIZE, which getSyncData treats as "do not send".
     */
    private static String getGemsSource(Type type) {
    	String source = null;
    	switch (type) {
        	case MYLAND:             source = "MYLAND";             break;
        	case IN_APP_PURCHASE:    source = "IN_APP_PURCHASE";    break;
        	case DISABLE_ADS:        source = "DISABLE_ADS";        break;
        	case TAPJOY:             source = "TAPJOY";             break;
        	default:                                                break;
    	}
    	return source;
    }
	
	/**
	 * accumulated and spent are running totals. transactionID is the newest transaction ID folded
	 * into, or issued from, that set of counts.
	 */
	private static class GemCounts implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public int accumulated;
		public int spent;
		public int transactionID;
		
		public GemCounts() {
			resetCounts();
		}
		
		public void resetCounts() {
			this.accumulated = 0;
			this.spent = 0;
			this.transactionID = 0;
		}
	}
	// For usage on server. Used for keeping track of gem adding/spending source and amounts.
	private static class GemsTransaction implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public final GemCounts gems = new GemCounts();
		public final Type type;
		
		public GemsTransaction(int transactionID, int accumulated, int spent, Type type) {
			this.gems.transactionID = transactionID;
			this.gems.accumulated = accumulated;
			this.gems.spent = spent;
			this.type = type;
		}
	}
	
    /**
     * Stays false until updateGems succeeds; until then getGems ignores gemsState.
     */
    private boolean hasGemsState = false;
	private final GemCounts gemsState;
	private final GemCounts mylandSource;
	/**
	 * Holds the sum of the transactions list. Its transactionID is the last ID issued, and new IDs
	 * count up from it.
	 */
	private final GemCounts gemsTransactionsUpdate;
	// For usage on server. Used for keeping track of gem adding/spending source and amounts.
	private final List<GemsTransaction> transactions;
	// Transactions that are sent to be synced, but have not been put in gemsState yet.
	// Do not discard until replacing a previous transaction, i.e. acknowledged to be synced.
	private final List<GemsTransaction> syncingTransactions;
	
	public GemsData() {
		gemsState = new GemCounts();
		mylandSource = new GemCounts();
		gemsTransactionsUpdate = new GemCounts();
		transactions = new ArrayList<GemsTransaction>();
		syncingTransactions = new ArrayList<GemsTransaction>();
	}
	
	/**
	 * Applies gems update to the current gems.
	 * This method is overflow safe and if necessary clips gem amount to Integer.MAX_VALUE.
	 * @param gems current gem counts
	 * @param update gem count increase and decrease to currency
	 * @return new gems count
	 */
	private int applyGems(int gems, GemCounts update) {
		// When a spend exceeds the balance, the result stops at zero. For example, gems 10 with
		// accumulated 0 and spent 15 gives a diff of -15, which is trimmed to -10, so the result
		// is 0.
		int gemsDiff = update.accumulated - update.spent;
		if(gemsDiff < 0) {
			if(gems + gemsDiff < 0) {
				gemsDiff = -gems;
			}
		}
		else {
			if(Integer.MAX_VALUE - gems < gemsDiff) {
				gemsDiff = Integer.MAX_VALUE - gems;
			}
		}
		return gems + gemsDiff; 
	}
	/**
	 * Each source is applied in turn with the zero and max clamping, so the order matters once a
	 * clamp kicks in.
	 */
	public synchronized int getGems() {
		int gems = 0;
		if(hasGemsState) {
			gems = applyGems(gems, gemsState);
		}
		gems = applyGems(gems, gemsTransactionsUpdate);
		gems = applyGems(gems, mylandSource);
		return gems;
	}
	/**
	 * Caps the add so the combined accumulated total of the three sources stays at most
	 * Integer.MAX_VALUE, summing in a long to avoid overflow. For example, a total of MAX-3 with
	 * add 10 gives 3.
	 */
	private int getAddAmount(int add) {
		if(add <= 0) {
			return 0;
		}
		else {
			int amount = add;
			long totalAccumulated = 0;
			totalAccumulated += gemsState.accumulated;
			totalAccumulated += gemsTransactionsUpdate.accumulated;
			totalAccumulated += mylandSource.accumulated;
			if(totalAccumulated >= Integer.MAX_VALUE) {
				amount = 0;
			}
			else if(Integer.MAX_VALUE - totalAccumulated < amount) {
				amount = (int) (Integer.MAX_VALUE - totalAccumulated);
			}
			return amount;
		}
	}
	/**
	 * Caps the spend so the combined spent total never passes the combined accumulated total. For
	 * example, accumulated 100, spent 90 and spend 30 gives 10, and a request once everything is
	 * spent gives 0.
	 */
	private int getSpendAmount(int spend) {
		if(spend <= 0) {
			return 0;
		}
		else {
			int amount = spend;
			long totalAccumulated = 0;
			totalAccumulated += gemsState.accumulated;
			totalAccumulated += gemsTransactionsUpdate.accumulated;
			totalAccumulated += mylandSource.accumulated;
			
			long totalSpent = 0;
			totalSpent += gemsState.spent;
			totalSpent += gemsTransactionsUpdate.spent;
			totalSpent += mylandSource.spent;
			if(totalSpent >= totalAccumulated) {
				amount = 0;
			}
			else {
				if(totalSpent >= Integer.MAX_VALUE) {
					amount = 0;
				}
				else if(Integer.MAX_VALUE - totalSpent < amount) {
					amount = (int) (Integer.MAX_VALUE - totalSpent);
				}
				if(totalSpent + amount > totalAccumulated) {
					amount = (int) (totalAccumulated - totalSpent);
				}
			}
			return amount;
		}
	}
	/**
	 * Non-MYLAND types are ignored, and getAddAmount turns a non-positive amount into 0.
	 */
	public synchronized void addGems(int gems, Type type) {
		switch(type) {
			case MYLAND: {
				int amount = getAddAmount(gems);
				mylandSource.accumulated = mylandSource.accumulated + amount;
				break;
			}

			default:
				break;
		}
	}
	public synchronized void removeGems(int gems, Type type) {
		switch(type) {
			case MYLAND: {
				int amount = getSpendAmount(gems);
				mylandSource.spent = mylandSource.spent + amount;
				break;
			}
			
			default:
				break;
		}
	}
	
	private void addGemsTransaction(Type type, int accumulated, int spent) {
		// The new ID is the last issued ID plus one, for example 7 then 8. The caps are computed
		// before this transaction's amounts join the pending totals.
		final GemsTransaction newTransaction = new GemsTransaction(gemsTransactionsUpdate.transactionID + 1, getAddAmount(accumulated), getSpendAmount(spent), type);
		transactions.add(newTransaction);
		gemsTransactionsUpdate.transactionID = newTransaction.gems.transactionID;
		gemsTransactionsUpdate.accumulated += newTransaction.gems.accumulated;
		gemsTransactionsUpdate.spent += newTransaction.gems.spent;
	}
	/**
	 * Removes the transaction's amounts from the pending totals. It folds them into gemsState only
	 * when the transaction is newer than gemsState's ID; otherwise the server totals already
	 * include them and they are simply dropped. An unknown ID changes nothing.
	 */
	private void removeGemsTransaction(int transactionID) {
		GemsTransaction removeTransaction = null;
		for(final GemsTransaction transaction : transactions) {
			if(transaction.gems.transactionID == transactionID) {
				removeTransaction = transaction;
				break;
			}
		}
		if(removeTransaction != null) {
			gemsTransactionsUpdate.accumulated -= removeTransaction.gems.accumulated;
			gemsTransactionsUpdate.spent -= removeTransaction.gems.spent;
			
			if(gemsState.transactionID < removeTransaction.gems.transactionID) {
				gemsState.accumulated += removeTransaction.gems.accumulated;
				gemsState.spent += removeTransaction.gems.spent;
				gemsState.transactionID = removeTransaction.gems.transactionID;
			}
			transactions.remove(removeTransaction);
		}
	}
	/**
	 * Transactions are appended with rising IDs, so the first entry holds the lowest pending ID.
	 */
	private int getFirstTransactionID() {
		return (transactions.size() == 0) ? gemsState.transactionID : transactions.get(0).gems.transactionID;
	}
	public synchronized boolean updateGems(String response) {
		boolean result = false;
		try {
			// A missing "gems", "accumulated", "spent" or "txnId" key throws a JSONException,
			// which is logged and makes the method return false. Fields assigned before the throw
			// keep their new values.
			JSONObject gemsJSON = new JSONObject(response).getJSONObject("gems");
			if(gemsJSON != null) {
				final boolean hasPrevState = hasGemsState;
				final int prevGems = getGems();
				gemsState.accumulated = gemsJSON.getInt("accumulated");
				gemsState.spent = gemsJSON.getInt("spent");
				gemsState.transactionID = gemsJSON.getInt("txnId");
				hasGemsState = true;
				final int firstTransactionID = getFirstTransactionID();
				// Removes every pending ID from the lowest up to the server's txnId. For example,
				// pending 5 to 8 with txnId 7 removes 5, 6 and 7 and keeps 8. Because gemsState's
				// ID is already 7, the removed amounts are dropped rather than counted twice.
				for(int i = firstTransactionID; i <= gemsState.transactionID; i++) {
					removeGemsTransaction(i);
				}
				// Keeps new transaction IDs above the server's last ID even when no local
				// transactions were pending.
				if(gemsTransactionsUpdate.transactionID < gemsState.transactionID) {
					gemsTransactionsUpdate.transactionID = gemsState.transactionID;
				}
				final int gemsDiff = getGems() - prevGems;
				result = true;
			}
		}
		catch (final JSONException e) {
			Crashlytics.getInstance().core.logException(e);
		}
		return result;
	}
	/**
	 * Returns false while a sent batch still awaits gemsSynced. Otherwise it returns true if any
	 * pending or unsent amount is positive.
	 */
	public synchronized boolean needsSync() {
		boolean needsSync = false;

		boolean waitingSyncResponse = false;
		if(syncingTransactions.size() > 0) {
			waitingSyncResponse = true;
		}
		if(!waitingSyncResponse) {
			if(gemsTransactionsUpdate.accumulated > 0 ||
			   gemsTransactionsUpdate.spent > 0 ||
			   mylandSource.accumulated > 0 ||
			   mylandSource.spent > 0) {
				needsSync = true;
			}
		}
		return needsSync;
	}
	/**
	 * Builds {"currency":{"gems":{"sources":[...],"totalAccumulated":n,"totalSpent":n}}}, with one
	 * entry per pending transaction that has a source. Every entry sent is recorded in
	 * syncingTransactions.
	 */
	public synchronized JSONObject getSyncData() {
		if(mylandSource.accumulated > 0) {
			// The add is turned into a transaction first, so those gems are counted in
			// gemsTransactionsUpdate when the spend below is capped.
			addGemsTransaction(Type.MYLAND, mylandSource.accumulated, 0);
			mylandSource.accumulated = 0;
		}
		if(mylandSource.spent > 0) {
			// Cleared first, so the spend is capped against what was spent before it, not itself.
			final int spent = mylandSource.spent;
			mylandSource.spent = 0;
			addGemsTransaction(Type.MYLAND, 0, spent);
		}
		
		final JSONArray transactionList = new JSONArray();
		// Reset on each call, so calling again before gemsSynced resends every pending
		// transaction, including ones already sent.
		syncingTransactions.clear();
		int totalAccumulated = 0;
		int totalSpent = 0;
		for(final GemsTransaction transaction : transactions) {
			final String source = getGemsSource(transaction.type);
			if(source != null) {
				try {
					final JSONObject transactionJSON = new JSONObject();
					transactionJSON.put("source", source);
					transactionJSON.put("accumulated", transaction.gems.accumulated);
					transactionJSON.put("spent", transaction.gems.spent);
					transactionJSON.put("txnId", transaction.gems.transactionID);
				
					totalAccumulated += transaction.gems.accumulated;
					totalSpent += transaction.gems.spent;
					
					transactionList.put(transactionJSON);
					
					syncingTransactions.add(transaction);
				}
				catch (final JSONException e) {
				    Log.e(TAG, "Exception in getSyncData()", e);
				    Crashlytics.getInstance().core.logException(e);
				}
			}
		}
		final JSONObject gemsJSON = new JSONObject();
		final JSONObject currencyJSON = new JSONObject();
		final JSONObject returnJSON = new JSONObject();
		try {
			gemsJSON.put("sources", transactionList);
			gemsJSON.put("totalAccumulated", totalAccumulated);
			gemsJSON.put("totalSpent", totalSpent);
			currencyJSON.put("gems", gemsJSON);
			returnJSON.put("currency", currencyJSON);
		}
		catch (final JSONException e) {
		    Log.e(TAG, "Exception in getSyncData() part 2", e);
		    Crashlytics.getInstance().core.logException(e);
		}
		return returnJSON;
	}
	/**
	 * On success, each sent transaction is folded into gemsState via removeGemsTransaction. On
	 * failure, the transactions stay pending and go out again on the next getSyncData. Either way
	 * the syncing list is cleared, so needsSync can report true again.
	 */
	public synchronized void gemsSynced(boolean success) {
		if(success) {
			for(final GemsTransaction transaction : syncingTransactions) {
				removeGemsTransaction(transaction.gems.transactionID);
			}
		}
		syncingTransactions.clear();
	}
}
