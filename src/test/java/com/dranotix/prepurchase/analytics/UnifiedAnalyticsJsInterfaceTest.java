/*
 * Checks that the web pages' script bridge turns the JSON each call gets into calls on its
 * analytics listener. The listener here records each call as one string in heard, so a test
 * compares the whole ordered sequence at once. The expected strings fix the mapping: nested keys
 * flatten with dots and an empty value is left out. A cart or transaction reaches the listener
 * with its id and total as data and only the products that carry an id. A payload without products
 * reaches no listener.
 */
package com.dranotix.prepurchase.analytics;

import static org.junit.Assert.assertEquals;

import com.dranotix.foundation.UnifiedAnalyticsListener;
import com.dranotix.foundation.entity.cart.Cart;
import com.dranotix.foundation.entity.cart.Product;
import com.dranotix.foundation.entity.transaction.Transaction;
import com.dranotix.prepurchase.internal.mapper.UALPageViewMapper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The discovery pages' script bridge hands their analytics to its listener.
 */
public class UnifiedAnalyticsJsInterfaceTest {

    /**
     * JUnit builds a new instance for each test method, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    private final UnifiedAnalyticsJsInterface bridge = new UnifiedAnalyticsJsInterface(new UnifiedAnalyticsListener() {
        public void didViewPage(Map<String, ?> data) { heard.add("page " + data); }
        public void didPerformActionWith(Map<String, ?> data) { heard.add("action " + data); }
        public void didTransaction(Transaction transaction, List<Product> products, Map<String, ?> data) {
            heard.add("transaction " + transaction.getId() + " " + products.size() + " " + data);
        }
        public void didAddToCart(Cart cart, List<Product> products, Map<String, ?> data) {
            heard.add("cart " + cart.getId() + " " + products.size() + " " + data);
        }
    }, new UALPageViewMapper());

    @Test
    public void pageViewsActionsCartsAndPurchasesReachTheListener() throws Exception {
        bridge.appviewLogPageView("{\"page\": {\"url\": \"/artist/a1\", \"title\": \"\"}}");
        bridge.appviewLogAction("{\"action\": {\"name\": \"follow\"}}");
        // Two products go in but the expected count is 1, because the product with only a name has
        // no id.
        bridge.appviewAddToCartEvent("{\"cart\": {\"id\": \"c1\", \"total\": 190, \"products\": [{\"id\": \"p1\"}, {\"name\": \"no id\"}]}}");
        bridge.appviewTransactionEvent("{\"transaction\": {\"id\": \"t1\", \"total\": 190, \"products\": [{\"id\": \"p1\"}]}}");
        assertEquals(List.of(
                "page {page.url=/artist/a1}",
                "action {action.name=follow}",
                "cart c1 1 {id=c1, total=190}",
                "transaction t1 1 {id=t1, total=190}"), heard);
    }

    @Test
    public void aCartWithoutProductsIsDropped() {
        bridge.appviewAddToCartEvent("{\"cart\": {\"id\": \"c2\"}}");
        // An empty object holds no transaction at all; it must be dropped without an exception,
        // since one would fail the test.
        bridge.appviewTransactionEvent("{}");
        assertEquals(List.of(), heard);
    }
}
