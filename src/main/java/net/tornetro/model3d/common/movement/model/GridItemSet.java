/*
 * Buckets items of a set into a uniform 3D grid of cells so that neighbour searches only scan
 * nearby cells. preprocess picks a bounding box through the chosen GridRangeStyle, counting-sorts
 * item indexes by cell into indexes, and leaves in startIndexesInGrid the end offset of each
 * cell's run. getPossibleInteractingIndexes reads those two arrays together with the per-item
 * maxR, x, y and z arrays, so preprocess has to run again whenever items or their positions
 * change. Items with infinite radius or lying outside the box are stored after all cell runs and
 * tested one by one.
 */
package net.tornetro.model3d.common.movement.model;

import java.util.Arrays;

public class GridItemSet extends SimpleItemSet {
    /**
     * Strategies for the grid's bounding box; each writes the set's private bounds directly, first
     * resetting them to the opposite infinities so values from an earlier call never survive.
     */
    public static enum GridRangeStyle {
        MINIMUM_AND_MAXIMUM_CENTERS {
            @Override
            void calculateMinMax(GridItemSet set) {
                // Only centers of finite-radius items widen the box; if there are none, the bounds
                // stay infinite.
                set.minCenterX = Double.POSITIVE_INFINITY;
                set.minCenterY = Double.POSITIVE_INFINITY;
                set.minCenterZ = Double.POSITIVE_INFINITY;
                set.maxCenterX = Double.NEGATIVE_INFINITY;
                set.maxCenterY = Double.NEGATIVE_INFINITY;
                set.maxCenterZ = Double.NEGATIVE_INFINITY;
                final int n = set.size();
                for (int k = 0; k < n; k++) {
                    if (set.maxR[k] != Double.POSITIVE_INFINITY) {
                        final double x = set.x[k];
                        final double y = set.y[k];
                        final double z = set.z[k];
                        if (x < set.minCenterX) {
                            set.minCenterX = x;
                        }
                        if (y < set.minCenterY) {
                            set.minCenterY = y;
                        }
                        if (z < set.minCenterZ) {
                            set.minCenterZ = z;
                        }
                        if (x > set.maxCenterX) {
                            set.maxCenterX = x;
                        }
                        if (y > set.maxCenterY) {
                            set.maxCenterY = y;
                        }
                        if (z > set.maxCenterZ) {
                            set.maxCenterZ = z;
                        }
                    }
                }
            }
        },
        /**
         * Only BunkerWall vertices, read as consecutive x, y, z triples, widen the box, so centers
         * of other items may fall outside it and become external.
         */
        MINIMUM_AND_MAXIMUM_WALL_VERTICES {
            @Override
            void calculateMinMax(GridItemSet set) {
                set.minCenterX = Double.POSITIVE_INFINITY;
                set.minCenterY = Double.POSITIVE_INFINITY;
                set.minCenterZ = Double.POSITIVE_INFINITY;
                set.maxCenterX = Double.NEGATIVE_INFINITY;
                set.maxCenterY = Double.NEGATIVE_INFINITY;
                set.maxCenterZ = Double.NEGATIVE_INFINITY;
                final int n = set.size();
                for (int k = 0; k < n; k++) {
                    final Item item = set.items.get(k);
                    if (item instanceof BunkerWall) {
                        final BunkerWall wall = (BunkerWall)item;
                        final double[] vertices = wall.getVerticesXYZ();
                        for (int i = 0; i < vertices.length; i += 3) {
                            final double x = vertices[i];
                            final double y = vertices[i + 1];
                            final double z = vertices[i + 2];
                            if (x < set.minCenterX) {
                                set.minCenterX = x;
                            }
                            if (y < set.minCenterY) {
                                set.minCenterY = y;
                            }
                            if (z < set.minCenterZ) {
                                set.minCenterZ = z;
                            }
                            if (x > set.maxCenterX) {
                                set.maxCenterX = x;
                            }
                            if (y > set.maxCenterY) {
                                set.maxCenterY = y;
                            }
                            if (z > set.maxCenterZ) {
                                set.maxCenterZ = z;
                            }
                        }
                    }
                }
            }
        };

        abstract void calculateMinMax(GridItemSet instance);
    }

    private final GridRangeStyle gridRangeStyle;
    private final int dimX, dimY, dimZ;
    /**
     * Item indexes ordered by cell, followed by the external items; reallocated only when the item
     * count changes.
     */
    private int[] indexes = new int[0];
    /**
     * After preprocess, entry c is the end offset in indexes of cell c's run, which starts at
     * entry c - 1 (or 0 for cell 0); the last entry equals the number of items placed in cells.
     */
    private final int[] startIndexesInGrid;
    /**
     * Largest finite maxR; widening the search box by it finds every partner whose own radius
     * reaches the queried item.
     */
    private double maxInteractionRadius;
    private double minCenterX, minCenterY, minCenterZ;
    private double maxCenterX, maxCenterY, maxCenterZ;
    /**
     * Cells per unit length: dimension divided by box width.
     */
    private double stepXInv, stepYInv, stepZInv;

    public GridItemSet(ItemListBuilder listBuilder, int dimX, int dimY, int dimZ, GridRangeStyle gridRangeStyle) {
        super(listBuilder);
        if (gridRangeStyle == null) {
            throw new NullPointerException("Null gridRangeStyle");
        }
        if (dimX <= 0 || dimY <= 0 || dimZ <= 0) {
            throw new IllegalArgumentException("Zero or negative grid dimensions: "
                    + dimX + " * " + dimY + " * " + dimZ);
        }
        // Dividing keeps the test itself free of int overflow, and passing it means the cell count
        // fits in an int; for example 2000 * 2000 * 1000 is rejected because 4000000 > 2147483.
        if ((long)dimX * dimY > Integer.MAX_VALUE / dimZ) {
            throw new IllegalArgumentException("Too large grid: " + dimX + " * " + dimY + " * " + dimZ
                    + " > Integer.MAX_VALUE");
        }
        this.dimX = dimX;
        this.dimY = dimY;
        this.dimZ = dimZ;
        this.startIndexesInGrid = new int[dimX * dimY * dimZ];
        this.gridRangeStyle = gridRangeStyle;
    }

    public GridItemSet(int dimX, int dimY, int dimZ, GridRangeStyle gridRangeStyle) {
        this(ItemListBuilder.DEFAULT, dimX, dimY, dimZ, gridRangeStyle);
    }

    /**
     * Fills result with indexes of items whose distance to item index is at most the sum of both
     * maxR values, and returns how many.
     */
    @Override
    public int getPossibleInteractingIndexes(int[] result, int index) {
        if (result == null) {
            throw new NullPointerException("Null result argument");
        }
        final int n = items.size();
        final double r1 = maxR[index];
        // An item with infinite radius may reach anything, so all indexes 0..n-1 are returned
        // untested.
        if (r1 == Double.POSITIVE_INFINITY) {
            if (n > result.length) {
                throw new IllegalStateException("Not enough memory in result argument ("
                        + result.length + ")");
            }
            for (int k = 0; k < n; k++) {
                result[k] = k;
            }
            return n;
        }
        final double x1 = x[index];
        final double y1 = y[index];
        final double z1 = z[index];
        final double cX = x1 - minCenterX;
        final double cY = y1 - minCenterY;
        final double cZ = z1 - minCenterZ;
        // The partner's radius is unknown until read, so the box is widened by the largest one.
        final double r = r1 + maxInteractionRadius;
        // Cell range of the search box, widened by 1e-5 of a cell against rounding and clamped to
        // the grid. Example: box 0..100 in 10 cells (stepXInv 0.1), x1 = 42 and r = 4 give cells
        // floor(3.8 - 1e-5) = 3 to floor(4.6 + 1e-5) = 4.
        final int xi1 = Math.max((int)Math.floor((cX - r) * stepXInv - 1e-5), 0);
        final int yi1 = Math.max((int)Math.floor((cY - r) * stepYInv - 1e-5), 0);
        final int zi1 = Math.max((int)Math.floor((cZ - r) * stepZInv - 1e-5), 0);
        final int xi2 = Math.min((int)Math.floor((cX + r) * stepXInv + 1e-5), dimX - 1);
        final int yi2 = Math.min((int)Math.floor((cY + r) * stepYInv + 1e-5), dimY - 1);
        final int zi2 = Math.min((int)Math.floor((cZ + r) * stepZInv + 1e-5), dimZ - 1);
        int resultSize = 0, counter = 0;
        for (int zi = zi1; zi <= zi2; zi++) {
            for (int yi = yi1; yi <= yi2; yi++) {
                int cell = (zi * dimY + yi) * dimX + xi1;
                for (int xi = xi1; xi <= xi2; xi++, cell++) {
                    final int maxIndexInRange = startIndexesInGrid[cell];
                    int k = cell == 0 ? 0 : startIndexesInGrid[cell - 1];
                    for (; k < maxIndexInRange; k++, counter++) {
                        final int index2 = this.indexes[k];
                        final double r2 = maxR[index2];
                        assert r2 != Double.POSITIVE_INFINITY;
                        final double r12 = r1 + r2;
                        final double dx = x[index2] - x1;
                        final double dy = y[index2] - y1;
                        final double dz = z[index2] - z1;
                        // Comparing squares avoids a square root; equal distance counts as
                        // interacting.
                        if (r12 * r12 >= dx * dx + dy * dy + dz * dz) {
                            if (resultSize >= result.length) {
                                throw new IllegalStateException("Not enough memory in result argument ("
                                        + result.length + ")");
                            }
                            result[resultSize++] = index2;
                        }
                    }
                }
            }
        }
        // items outside the grid (or with infinite radius) are checked one by one
        for (int k = startIndexesInGrid[startIndexesInGrid.length - 1]; k < n; k++, counter++) {
            final int index2 = this.indexes[k];
            final double r12 = r1 + maxR[index2];
            // An infinite sum means one side reaches anything, so the item is accepted without a
            // distance test.
            if (r12 != Double.POSITIVE_INFINITY) {
                final double dx = x[index2] - x1;
                final double dy = y[index2] - y1;
                final double dz = z[index2] - z1;
                if (!(r12 * r12 >= dx * dx + dy * dy + dz * dz)) {
                    continue;
                }
            }
            if (resultSize >= result.length) {
                throw new IllegalStateException("Not enough memory in result argument ("
                        + result.length + ")");
            }
            result[resultSize++] = index2;
        }
        // counter, the number of candidates examined, is passed back in the slot after the last
        // result when there is room; it is not part of the returned count.
        if (resultSize < result.length) {
            result[resultSize] = counter;
        }
        return resultSize;
    }

    /**
     * Rebuilds the grid in order: radius bound, box, steps, then a two-pass counting sort. Example
     * with three cells holding 2, 0 and 3 items: counts become start offsets 0, 2, 2, and placing
     * the items advances them to end offsets 2, 2, 5.
     */
    @Override
    public void preprocess() {
        super.preprocess();
        final int n = size();
        if (n != indexes.length) {
            this.indexes = new int[n];
        }
        Arrays.fill(startIndexesInGrid, 0);
        // Stays negative infinity if every item has infinite radius.
        maxInteractionRadius = Double.NEGATIVE_INFINITY;
        for (int k = 0; k < n; k++) {
            if (maxR[k] != Double.POSITIVE_INFINITY) {
                if (maxR[k] > maxInteractionRadius) {
                    maxInteractionRadius = maxR[k];
                }
            }
        }
        gridRangeStyle.calculateMinMax(this);
        stepXInv = dimX / (maxCenterX - minCenterX);
        stepYInv = dimY / (maxCenterY - minCenterY);
        stepZInv = dimZ / (maxCenterZ - minCenterZ);
        int nonExternal = 0;
        for (int k = 0; k < n; k++) {
            if (maxR[k] != Double.POSITIVE_INFINITY) {
                final double x2 = x[k];
                final double y2 = y[k];
                final double z2 = z[k];
                // First pass only counts per cell. With MINIMUM_AND_MAXIMUM_CENTERS an item
                // exactly on a maximum maps to cell index dim, which gridIndex rejects, so it
                // joins the external items.
                final int gridIndex = gridIndex(
                        (int)Math.floor((x2 - minCenterX) * stepXInv),
                        (int)Math.floor((y2 - minCenterY) * stepYInv),
                        (int)Math.floor((z2 - minCenterZ) * stepZInv));
                if (gridIndex >= 0) {
                    startIndexesInGrid[gridIndex]++;
                    nonExternal++;
                }
            }
        }
        // Turns counts into exclusive prefix sums, the offset where each cell's run starts.
        for (int i = 0, start = 0, next; i < startIndexesInGrid.length; i++, start = next) {
            next = start + startIndexesInGrid[i];
            startIndexesInGrid[i] = start;
        }
        int k = nonExternal;
        for (int i = 0; i < n; i++) {
            final int gridIndex;
            // The cell is computed exactly as in the counting pass, so each item takes a slot that
            // was counted for it.
            if (maxR[i] != Double.POSITIVE_INFINITY
                    && (gridIndex = gridIndex(
                    (int)Math.floor((x[i] - minCenterX) * stepXInv),
                    (int)Math.floor((y[i] - minCenterY) * stepYInv),
                    (int)Math.floor((z[i] - minCenterZ) * stepZInv))) >= 0) {
                // The post-increment moves each entry from its run's start to its end, the form
                // the query reads.
                this.indexes[startIndexesInGrid[gridIndex]++] = i;
            } else {
                this.indexes[k++] = i;
            }
        }
        assert k == n;
        // The last end offset must match the number counted into cells, or the two passes
        // disagreed.
        if (startIndexesInGrid[startIndexesInGrid.length - 1] != nonExternal) {
            throw new AssertionError("Internal error while building grid");
        }
    }

    @Override
    public String toString() {
        return "set of " + size() + " items on grid "
            + dimX + "x" + dimY + "x" + dimZ
            + " (" + minCenterX + ".." + maxCenterX + " x "
            + minCenterY + ".." + maxCenterY + " x "
            + minCenterZ + ".." + maxCenterZ + ")";
    }

    /**
     * Flattens cell coordinates with x varying fastest, so neighbouring x cells differ by 1;
     * returns -1 outside the grid.
     */
    private int gridIndex(int xi, int yi, int zi) {
        if (xi < 0 || xi >= dimX || yi < 0 || yi >= dimY || zi < 0 || zi >= dimZ) {
            return -1;
        }
        return (zi * dimY + yi) * dimX + xi;
    }
}
