package net.tornetro.model3d.common.movement.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Item set without any index: a neighbour query checks every item. preprocess() copies the centres
 * and interaction radii into arrays, which the queries and the subclasses read; it must run after
 * any change and before queries.
 */
public class SimpleItemSet implements ItemSet {
    protected final List<Item> items;
    /**
     * After preprocess(), the centre of item k (NaN for items without a centre) and its maximal
     * interaction radius (+infinity for items without one, which may reach anything).
     */
    protected double[] x = new double[0], y = new double[0], z = new double[0], maxR = new double[0];

    public SimpleItemSet(ItemListBuilder listBuilder) {
        this.items = listBuilder.newItemList();
    }

    public SimpleItemSet() {
        this(ItemListBuilder.DEFAULT);
    }

    public int size() {
        return items.size();
    }

    public Item get(int index) {
        return items.get(index);
    }

    public void set(int index, Item item) {
        items.set(index, item);
    }

    public void add(Item item) {
        items.add(item);
    }

    /**
     * Returns a new list, so later changes of this set do not affect it.
     */
    public List<Item> getAll() {
        return new ArrayList<Item>(items);
    }

    public <T extends Item> List<T> getAll(Class<? extends T> type) {
        final List<T> result = new ArrayList<T>();
        for (Item item : items) {
            if (type.isInstance(item)) {
                result.add(type.cast(item));
            }
        }
        return result;
    }

    public void addAll(Collection<? extends Item> items) {
        this.items.addAll(items);
    }

    public void removeItems(int fromIndex, int numberOfItemsToRemove) {
        items.subList(fromIndex, fromIndex + numberOfItemsToRemove).clear();
    }

    /**
     * Returns every index whose sphere can touch the given one, itself included, and every index
     * with an infinite radius. When room remains, the slot after the results receives the number
     * of items examined.
     */
    public int getPossibleInteractingIndexes(int[] indexes, int index) {
        if (indexes == null) {
            throw new NullPointerException("Null result argument");
        }
        final int n = items.size();
        int resultSize = 0;
        for (int k = 0; k < n; k++) {
            final double r12 = maxR[index] + maxR[k];
            if (r12 != Double.POSITIVE_INFINITY) {
                final double dx = x[k] - x[index];
                final double dy = y[k] - y[index];
                final double dz = z[k] - z[index];
                if (!(r12 * r12 >= dx * dx + dy * dy + dz * dz)) {
                    continue;
                }
            }
            if (resultSize >= indexes.length) {
                throw new IllegalStateException("Not enough memory in result argument ("
                        + indexes.length + ")");
            }
            indexes[resultSize++] = k;
        }
        if (resultSize < indexes.length) {
            indexes[resultSize] = n;
        }
        return resultSize;
    }

    public void preprocess() {
        final int n = items.size();
        if (n != maxR.length) {
            x = new double[n];
            y = new double[n];
            z = new double[n];
            maxR = new double[n];
        }
        for (int k = 0; k < n; k++) {
            final Item item = items.get(k);
            if (item instanceof HavingCenter) {
                x[k] = ((HavingCenter)item).getCenterX();
                y[k] = ((HavingCenter)item).getCenterY();
                z[k] = ((HavingCenter)item).getCenterZ();
            } else {
                x[k] = y[k] = z[k] = Double.NaN;
            }
            maxR[k] = item instanceof HavingInteractionRadius ?
                    ((HavingInteractionRadius)item).getMaxInteractionRadius() :
                    Double.POSITIVE_INFINITY;
        }
    }
}
