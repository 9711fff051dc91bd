/*
 * Marks content list sources that serve programs, with no members beyond ContentListRepository.
 */
package tv.accedo.astro.repository;

public interface ProgramRepository extends ContentListRepository {

}
