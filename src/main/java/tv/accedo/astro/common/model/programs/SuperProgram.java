/*
 * Typed list of programs built on ThePlatformList. getPrograms returns its entries, and
 * getProgramSize returns their count, or 0 when the entries are null.
 */
package tv.accedo.astro.common.model.programs;

import java.util.List;

import tv.accedo.astro.common.model.ThePlatformList;

/**
 * ProgramType here is a type parameter bounded by BaseProgram, not the ProgramType enum.
 */
public class SuperProgram<ProgramType extends BaseProgram> extends
		ThePlatformList<ProgramType> {
	public SuperProgram() {
	}

	public List<ProgramType> getPrograms() {
		return this.getEntries();
	}

	public int getProgramSize() {
		if (getEntries() != null) {
			return this.getEntries().size();
		} else {
			return 0;
		}
	}
}
