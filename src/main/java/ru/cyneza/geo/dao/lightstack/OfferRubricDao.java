/*
 * Declares two rubric lists: non-custom rubrics that have goods, and all rubrics sorted.
 */
package ru.cyneza.geo.dao.lightstack;

import com.googlecode.daosupport.dao.Dao;

import java.util.List;

import ru.cyneza.geo.models.market.OfferRubric;

public interface OfferRubricDao extends Dao<Long, OfferRubric> {

    List<OfferRubric> getNotCustomRubricWithGoods();
    List<OfferRubric> getAllSortedRubrics();
}
