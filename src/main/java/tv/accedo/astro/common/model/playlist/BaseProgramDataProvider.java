/*
 * The constructor wraps each program once. getItem and moveItem then work on the wrapped list by
 * position, while each wrapper still points at the caller's program object.
 */
package tv.accedo.astro.common.model.playlist;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.common.model.programs.BaseProgram;

/**
 * Keeps its own copy of the program order, so moving a row leaves the caller's list as it was.
 */
public class BaseProgramDataProvider extends AbstractDataProvider {

    /**
     * Only the order is separate from the caller's list; the program objects themselves are
     * shared.
     */
    private final List<ProgramData> data = new ArrayList<>();

    public BaseProgramDataProvider(List<BaseProgram> programs) {
        for (BaseProgram program : programs) {
            data.add(new ProgramData(program));
        }
    }

    @Override
    public Data getItem(int index) {
        return data.get(index);
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // Equal positions return early and skip the remove and insert.
        if (fromPosition == toPosition) {
            return;
        }
        // Removing first and then inserting at toPosition moves the row. For example, moving 0 to
        // 2 in [A,B,C] gives [B,C,A]. Positions out of range throw from the list.
        ProgramData item = data.remove(fromPosition);
        data.add(toPosition, item);
    }

    private static class ProgramData extends Data {
        private final BaseProgram program;

        ProgramData(BaseProgram program) {
            this.program = program;
        }

        @Override
        public BaseProgram getBaseProgram() {
            return program;
        }
    }
}
