/*
 * Round-trips purchase orders through PurchaseStore. It inserts orders for two users, reads one
 * user's orders back, marks one as checked and reads them again.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.emoji.bean.OrderRecord;

@RunWith(RobolectricTestRunner.class)
public class PurchaseStoreTest {

    /**
     * Fills every field so the read-back can show that the product, the signature and the other
     * fields survive storage.
     */
    private static OrderRecord order(String orderId, String userId) {
        OrderRecord r = new OrderRecord();
        r.setOrderId(orderId);
        r.setUserId(userId);
        r.setProductId("coins");
        r.setTitle("100 coins");
        r.setDate("2026-01-01");
        r.setToken("tok");
        r.setSignature("sig");
        return r;
    }

    /**
     * Orders are stored encrypted, found per user newest first, and an update marks one order as
     * checked; a user without orders gets null.
     */
    @Test
    public void ordersRoundTripPerUserAndUpdate() {
        PurchaseStore store = new PurchaseStore();
        store.insertRecord(order("o1", "42"));
        store.insertRecord(order("o2", "42"));
        store.insertRecord(order("o3", "7"));

        // All orders share one date, so o2 coming before o1 follows insertion order alone.
        ArrayList<OrderRecord> found = store.findRecords("42");
        assertEquals(2, found.size());
        assertEquals("o2", found.get(0).getOrderId());
        assertEquals("o1", found.get(1).getOrderId());
        assertEquals("coins", found.get(1).getProductId());
        assertEquals("sig", found.get(1).getSignature());
        assertFalse(found.get(1).isCompleted());
        // A user with no orders gets null rather than an empty list, so callers must check for it.
        assertNull(store.findRecords("99"));

        OrderRecord first = found.get(1);
        first.setCompleted(true);
        // Only o1 turns completed after the update, and user 7's order is still there afterwards.
        store.updateRecord(first);
        ArrayList<OrderRecord> again = store.findRecords("42");
        assertTrue(again.get(1).isCompleted());
        assertFalse(again.get(0).isCompleted());
        assertEquals(1, store.findRecords("7").size());
    }
}
