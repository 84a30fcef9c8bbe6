/*
 * Indexed, modifiable collection of items with a neighbour query that fills an index array and
 * returns a count, plus a preprocess step that GridItemSet uses to rebuild its search grid.
 */
package net.tornetro.model3d.common.movement.model;

import java.util.Collection;
import java.util.List;

public interface ItemSet {
    public int size();
    public Item get(int index);
    public void set(int index, Item item);
    public void add(Item item);
    public List<Item> getAll();
    public <T extends Item> List<T> getAll(Class<? extends T> type);
    public void addAll(Collection<? extends Item> items);
    public void removeItems(int fromIndex, int numberOfItemsToRemove);
    public int getPossibleInteractingIndexes(int[] indexes, int index);
    public void preprocess();
}
