package alnera.ru.mathlibrary;

/**
 * Grid column counts of the channel list: on the longer side of the screen (landscape) and on the
 * shorter side (portrait), as Dimensions.calculateColumns computes them.
 */
public class Columns {
    private final int grid_max_columns;
    private final int grid_min_columns;

    public Columns(int grid_max_columns, int grid_min_columns) {
        this.grid_max_columns = grid_max_columns;
        this.grid_min_columns = grid_min_columns;
    }

    public int getGrid_max_columns() { return grid_max_columns; }

    public int getGrid_min_columns() { return grid_min_columns; }
}
