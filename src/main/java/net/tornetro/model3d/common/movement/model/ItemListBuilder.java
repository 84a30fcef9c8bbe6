package net.tornetro.model3d.common.movement.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The callback that allows to build some user-defined list of items for
 * any implementation of <code>ItemSet</code> interface.
 * By default, the simple <code>ArrayList</code> is used.
 *
 * @see net.tornetro.model3d.common.movement.model.ItemSet
 */
public interface ItemListBuilder {
    /**
     * Default builder: each call returns a new empty ArrayList, so no list is shared between sets.
     */
    public static final ItemListBuilder DEFAULT = new ItemListBuilder() {
        public List<Item> newItemList() {
            return new ArrayList<Item>();
        }
    };

    public List<Item> newItemList();
}
