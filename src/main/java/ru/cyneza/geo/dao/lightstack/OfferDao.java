/*
 * Declares offer queries for used goods and estate listings. These cover pages of offers with
 * matching counts, per-user lists and counts, active counts per rubric, neighbours in a rubric by
 * date, text search, and complaints of a branch. Several list methods have a count partner with
 * the same filter arguments, so a page and its total can be built from one set of arguments.
 */
package ru.cyneza.geo.dao.lightstack;

import com.googlecode.daosupport.dao.Dao;

import java.util.List;
import java.util.Map;

import ru.cyneza.geo.dao.utils.EstateSearchParams;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.market.Offer;
import ru.cyneza.geo.models.market.OfferComplaint;
import ru.cyneza.geo.models.market.OfferRubric;
import ru.cyneza.geo.models.market.OfferType;
import ru.cyneza.geo.models.market.offers.EstateOffer;
import ru.cyneza.geo.models.market.offers.UsedGoodsOffer;
import ru.cyneza.plugin.currency.BankExchangeCurrency;

public interface OfferDao extends Dao<Long, Offer> {

    /**
     * Paging arguments come in different orders: count then offset here, offset then count in the
     * per-user lists, and limit then offset for estates.
     */
    List<UsedGoodsOffer> getUsedGoodsOffer(OfferRubric rubric, OfferType offerType, RSBranch branch, String sortField, Integer count, Integer offset);
    int getOffersCountForUser(User user);
    List<Offer> getOfferForUser(User user, Integer offset, Integer count);
    Map<OfferRubric, Integer> getActiveOffersCountInAllRubrics(RSBranch branch);
    UsedGoodsOffer getNextOfferInRubricByDate(UsedGoodsOffer offer, RSBranch branch);
    UsedGoodsOffer getPrevOfferInRubricByDate(UsedGoodsOffer offer, RSBranch branch);
    List<UsedGoodsOffer> findUsedGoodsOffer(String searchString, RSBranch branch, String sortField);
    /**
     * bankExchange comes with the search params. Together with a Currency, this is what
     * CurrencyUtils.convertPrice needs.
     */
    List<EstateOffer> findEstateOffers(EstateSearchParams params, BankExchangeCurrency bankExchange, int limit, int offset);
    int getActiveUsedOffersCount(RSBranch branch);
    int getUsedGoodsOfferCount(OfferRubric rubric, OfferType offerType, RSBranch branch);
    int findEstateOffersCount(EstateSearchParams params, BankExchangeCurrency bankExchange);
    int getUsedGoodsOffersCountForUser(User user);
    int getEstateOfferCountForUser(User user);
    List<UsedGoodsOffer> getUsedGoodsOffersForUser(User user, int offset, Integer count);
    List<EstateOffer> getEstateOffersForUser(User user, int offset, Integer count);
    List<OfferComplaint> getComplaintsForBranch(RSBranch branch);
}
