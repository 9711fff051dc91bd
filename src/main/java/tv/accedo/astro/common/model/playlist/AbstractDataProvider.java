package tv.accedo.astro.common.model.playlist;

import tv.accedo.astro.common.model.programs.BaseProgram;

/**
 * Rows of a reorderable list, read by position.
 */
public abstract class AbstractDataProvider {

    public static abstract class Data {
        public abstract BaseProgram getBaseProgram();
    }

    public abstract Data getItem(int index);

    public abstract void moveItem(int fromPosition, int toPosition);
}
