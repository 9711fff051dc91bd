/*
 * Marks content list sources that serve user lists, with no members beyond ContentListRepository.
 */
package tv.accedo.astro.repository;

public interface UserListRepository extends ContentListRepository {

}
