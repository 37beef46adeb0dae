package com.fensanix.generic.attribute.event;

/**
 * Chains listeners into one: a node forwards each event to its first listener, then to its
 * second. Listeners are kept in a single field that starts null and is updated with multiplex and
 * unmultiplex.
 */
public class AttributableOnSetEventMultiplexer implements AttributableOnSetListener {

    private final AttributableOnSetListener first;
    private final AttributableOnSetListener second;

    protected AttributableOnSetEventMultiplexer(AttributableOnSetListener first,
                                                AttributableOnSetListener second) {
        this.first = first;
        this.second = second;
    }

    public void attributesChanged(AttributableOnSetEvent event) {
        first.attributesChanged(event);
        second.attributesChanged(event);
    }

    /**
     * Returns a chain calling a, then b. If either is null the other is returned as it is.
     */
    public static AttributableOnSetListener multiplex(AttributableOnSetListener a,
                                                      AttributableOnSetListener b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return new AttributableOnSetEventMultiplexer(a, b);
    }

    /**
     * Returns the chain without one occurrence of listener: null if the chain is the listener
     * itself or null, and the same chain object if the listener is not in it.
     */
    public static AttributableOnSetListener unmultiplex(AttributableOnSetListener chain,
                                                        AttributableOnSetListener listener) {
        if (chain == listener || chain == null) {
            return null;
        }
        if (chain instanceof AttributableOnSetEventMultiplexer) {
            return ((AttributableOnSetEventMultiplexer)chain).remove(listener);
        }
        return chain;
    }

    private AttributableOnSetListener remove(AttributableOnSetListener listener) {
        if (listener == first) {
            return second;
        }
        if (listener == second) {
            return first;
        }
        AttributableOnSetListener newFirst = unmultiplex(first, listener);
        if (newFirst != first) {
            return multiplex(newFirst, second);
        }
        AttributableOnSetListener newSecond = unmultiplex(second, listener);
        if (newSecond != second) {
            return multiplex(first, newSecond);
        }
        return this;
    }
}
