/*
 * Localized tags for a Locale. It checks whether a tag is localized, fetches the localizations of
 * several tag ids, and runs name searches within a branch. getTagIdsByRsbranchId returns LocaleTag
 * objects.
 */
package ru.cyneza.geo.dao;

import java.util.List;
import java.util.Locale;

import ru.cyneza.geo.models.LocaleTag;

public interface LocaleTagDao extends Dao<LocaleTag> {

    boolean isTagLocalized(Long tagId, Locale locale);

    List<LocaleTag> findByTagIds(List<Long> tagIds, Locale locale);

    /**
     * Localized tags whose name holds the text, less those restricted in the branch.
     */
    List<LocaleTag> getTagIdsByRsbranchId(Long branchId, String name, Locale locale);

    List<LocaleTag> findTagIdsByNameAndBranchIdIgnoreCase(Long branchId, String name, Locale locale);
}
