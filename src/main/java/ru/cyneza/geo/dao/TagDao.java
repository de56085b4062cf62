/*
 * Data access for Tag, adding exact, case-insensitive and like-object name lookups, tag ids
 * filtered by branch, usage counts within a branch, and the top tags of given organizations.
 */
package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.SpecialTag;
import ru.cyneza.geo.models.Tag;

public interface TagDao extends Dao<Tag> {

    SpecialTag getTagType(Tag tag);

    Tag findExactName(String name);

    Tag getLike(Tag object);

    List<Tag> findTagsByNameIgnoreCase(String name);

    /**
     * Number of the branch's organizations that have the tag.
     */
    long getCountUseTagInRSBranch(Long tagId, Long idRSBranch);

    /**
     * limit caps how many tags come back for the given organization ids.
     */
    List<Tag> getTopTagsByOrganizationsId(List<Long> orgsId, int limit);

    Tag findTagByYandexStat(String yandexstat, Long branchId);

    /**
     * Ids of the tags whose name holds the text, less those restricted in the branch.
     */
    List<Long> getTagIdsByRsbranchId(Long branchId, String name);

    List<Long> findTagIdsByNameAndBranchIdIgnoreCase(Long branchId, String name);

    /**
     * Tags that the branch's organizations have together with the given tags, most shared first.
     */
    List<Tag> findPossibleTags(Long branchId, List<Long> tags, int count);
}
