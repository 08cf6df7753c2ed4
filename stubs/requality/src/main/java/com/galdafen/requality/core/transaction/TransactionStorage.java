/* Stand-in of the requirements tool (host program): a storage with transactions of its own (none here). */
package com.galdafen.requality.core.transaction;

public interface TransactionStorage {
}
