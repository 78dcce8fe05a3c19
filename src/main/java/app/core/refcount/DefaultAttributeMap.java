/*
 * Gives each instance a lazily built map from AttributeKey to a settable node. The top level is a
 * four-slot array installed once by compare-and-set through a field updater. Each slot holds a
 * linked list of nodes. A lookup walks its slot's list under a lock on the slot's head node, and
 * appends a new node when the key is not found.
 */
package app.core.refcount;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import platform.Platform;

public class DefaultAttributeMap implements AttributeMap {
    private static final AtomicReferenceFieldUpdater<DefaultAttributeMap, AtomicReferenceArray> ATTRIBUTES_UPDATER;

    static {
        // Prefers an updater from Platform and falls back to its own reflective one when none is
        // returned.
        @SuppressWarnings("rawtypes")
        AtomicReferenceFieldUpdater<DefaultAttributeMap, AtomicReferenceArray> updater =
                Platform.newFieldUpdater(DefaultAttributeMap.class, "attributes");
        if (updater == null) {
            // AtomicReferenceFieldUpdater.newUpdater requires the target field to be volatile and
            // of the given type, so attributes must keep both.
            updater = AtomicReferenceFieldUpdater.newUpdater(DefaultAttributeMap.class, AtomicReferenceArray.class, "attributes");
        }
        ATTRIBUTES_UPDATER = updater;
    }

    // Initialize lazily; updated by ATTRIBUTES_UPDATER, which looks this field up by name.
    private volatile AtomicReferenceArray<AttributeNode<?>> attributes;

    // Maps a key to one of the four slots of the array.
    private static int slotIndex(AttributeKey<?> key) {
        // Keeps the low two bits of the id, so id 6 lands in slot 2 and id 7 in slot 3; any int,
        // negative included, gives 0..3.
        return key.id() & 3;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Settable<T> attribute(AttributeKey<T> key) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        AtomicReferenceArray<AttributeNode<?>> attributes = this.attributes;
        if (attributes == null) {
            // Four slots, matching the mask in slotIndex.
            attributes = new AtomicReferenceArray<AttributeNode<?>>(4);

            // If another thread installed an array first, the CAS fails and this thread adopts
            // that array, so every caller shares one array.
            if (!ATTRIBUTES_UPDATER.compareAndSet(this, null, attributes)) {
                attributes = this.attributes;
            }
        }

        int i = slotIndex(key);
        AttributeNode<?> head = attributes.get(i);
        if (head == null) {
            // No attribute list in this slot of the array yet, insert one.
            AttributeNode<T> node = new AttributeNode<T>(key);
            // A successful CAS makes the new node the slot's head. On failure another thread won,
            // so its head is reread and searched below.
            if (attributes.compareAndSet(i, null, node)) {
                return node;
            } else {
                head = attributes.get(i);
            }
        }

        // Locking the head serializes walks and appends within one slot. Keys compare by identity,
        // so two distinct key objects with equal ids get separate nodes.
        synchronized (head) {
            AttributeNode<?> curr = head;
            for (; ; ) {
                if (!curr.removed && curr.key == key) {
                    return (AttributeNode<T>) curr;
                }
                AttributeNode<?> next = curr.next;
                if (next == null) {
                    // The new node records the slot's head and goes on the tail, so the list keeps
                    // insertion order.
                    AttributeNode<T> attr = new AttributeNode<T>(head, key);
                    curr.next = attr;
                    attr.prev = curr;
                    return attr;
                }
                curr = next;
            }
        }
    }

    /**
     * Serves as both list node and returned Settable; the value lives in the inherited
     * AtomicReference, whose set fulfils Settable.
     */
    private static final class AttributeNode<T> extends AtomicReference<T> implements Settable<T> {
        private final AttributeKey<T> key;
        private final AttributeNode<?> head;
        /**
         * Nodes marked removed are skipped by the lookup in attribute.
         */
        private volatile boolean removed;
        /**
         * next and prev are plain fields; attribute reads and writes them only while holding the
         * head's lock.
         */
        private AttributeNode<?> next;
        private AttributeNode<?> prev;

        AttributeNode(AttributeNode<?> head, AttributeKey<T> key) {
            this.head = head;
            this.key = key;
        }

        /**
         * Used for a slot's first node, which is its own head.
         */
        AttributeNode(AttributeKey<T> key) {
            this.head = this;
            this.key = key;
        }
    }
}
