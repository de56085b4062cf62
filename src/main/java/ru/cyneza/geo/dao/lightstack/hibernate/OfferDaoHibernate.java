/*
 * Reads offers through Hibernate for the market pages. Used-goods offers count as active while
 * endAt lies after the current time, and are always scoped to one branch. Estate offers are
 * filtered from an EstateSearchParams object. Per-user listings and counts go through either
 * Criteria or HQL built from the entity's simple class name. Each listing method shares one
 * private builder with its count (constructFindCriteria for used goods,
 * createCriteriaForEstateSearchParams for estate), so a page and its total apply identical
 * filters. Moving to the next or previous offer in a rubric walks offers ordered by the pair
 * createdAt, id.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;

import ru.cyneza.geo.dao.lightstack.OfferDao;
import ru.cyneza.geo.dao.utils.CriteriaUtils;
import ru.cyneza.geo.dao.utils.CurrencyUtils;
import ru.cyneza.geo.dao.utils.EstateSearchParams;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.estate.Currency;
import ru.cyneza.geo.models.market.Offer;
import ru.cyneza.geo.models.market.OfferComplaint;
import ru.cyneza.geo.models.market.OfferRubric;
import ru.cyneza.geo.models.market.OfferType;
import ru.cyneza.geo.models.market.offers.EstateOffer;
import ru.cyneza.geo.models.market.offers.UsedGoodsOffer;
import ru.cyneza.plugin.currency.BankExchangeCurrency;

public class OfferDaoHibernate extends DaoHibernate<Long, Offer> implements OfferDao {

    /**
     * Entity class handed to the DaoHibernate base for the no-argument createCriteria() calls.
     */
    public Class<Offer> getPersitentClass() {
        return Offer.class;
    }

    /**
     * Lists active used-goods offers of the branch, optionally narrowed by rubric and offer type.
     * A non-null sortField always sorts descending. A null count or offset leaves that bound off,
     * so with both null every match is returned.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<UsedGoodsOffer> getUsedGoodsOffer(OfferRubric rubric, OfferType offerType, RSBranch branch, String sortField, Integer count, Integer offset) {
        Criteria criteria = constructFindCriteria(rubric, offerType, branch);
        if (sortField != null) {
            criteria.addOrder(Order.desc(sortField));
        }
        if (count != null) {
            criteria.setMaxResults(count);
        }
        if (offset != null) {
            criteria.setFirstResult(offset);
        }
        return criteria.list();
    }

    @Override
    public int getOffersCountForUser(User user) {
        // Counts every Offer row owned by the user, whatever the subclass, with a row-count
        // projection. The private getOffersCountForUser overload below counts only one subclass
        // through HQL.
        return ((Number) createCriteria()
                .add(Restrictions.eq("user", user))
                .setProjection(Projections.rowCount())
                .uniqueResult()).intValue();
    }

    /**
     * Newest createdAt first, with offset and count applied only when non-null. Rows with equal
     * createdAt have no tie-break, so their relative order is left to the database.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Offer> getOfferForUser(User user, Integer offset, Integer count) {
        Criteria criteria = createCriteria().add(Restrictions.eq("user", user));
        if (offset != null) {
            criteria.setFirstResult(offset);
        }
        if (count != null) {
            criteria.setMaxResults(count);
        }
        criteria.addOrder(Order.desc("createdAt"));
        return criteria.list();
    }


    /**
     * Groups active used-goods offers of the branch by rubric.realRubric and counts ids per group.
     * Rubrics with no active offer are absent from the map rather than mapped to zero. For
     * example, two offers in real rubric X plus one offer without a real rubric yield {X=2}.
     */
    @Override
    public Map<OfferRubric, Integer> getActiveOffersCountInAllRubrics(RSBranch branch) {
        List<Object[]> list = createCriteria(UsedGoodsOffer.class)
                .add(Restrictions.gt("endAt", new Date()))
                .add(Restrictions.eq("branch", branch))
                .setProjection(Projections.projectionList()
                        .add(Property.forName("rubric.realRubric").group())
                        .add(Property.forName("id").count())
                )
                .list();
        Map<OfferRubric, Integer> result = new HashMap<>();
        for (Object[] fields : list) {
            OfferRubric rubric = (OfferRubric) fields[0];
            // Offers whose rubric has no real rubric form a null group, which is dropped here.
            if (rubric != null) {
                // The count projection comes back as a Number, so it is narrowed to int.
                result.put(rubric, ((Number) fields[1]).intValue());
            }
        }
        return result;
    }

    /**
     * Shared base for the previous/next lookups: same branch, same real rubric as the given offer,
     * at most one row. The offer's rubric must be non-null, since getRubric().getRealRubric() is
     * called directly. No endAt filter is applied, so expired offers take part in the navigation.
     */
    private Criteria createOrderQuery(UsedGoodsOffer offer, RSBranch branch) {
        return createCriteria(UsedGoodsOffer.class)
                .add(Restrictions.isNotNull("rubric.realRubric"))
                .add(Restrictions.eq("branch", branch))
                .add(Restrictions.eq("rubric.realRubric", offer.getRubric().getRealRubric()))
                .setMaxResults(1);
    }


    /**
     * Keyset step forward on (createdAt, id). With the current offer at 10:00 with id 5, the
     * candidates 10:00/id 7 and 10:01/id 3 both qualify. The ascending sort picks 10:00/id 7. The
     * id tie-break keeps offers sharing a timestamp from being skipped. Returns null when nothing
     * follows.
     */
    @Override
    public UsedGoodsOffer getNextOfferInRubricByDate(UsedGoodsOffer offer, RSBranch branch) {
        return (UsedGoodsOffer) createOrderQuery(offer, branch).add(
                    Restrictions.or(
                            Restrictions.gt("createdAt", offer.getCreatedAt()),
                            Restrictions.and(
                                    Restrictions.eq("createdAt", offer.getCreatedAt()),
                                    Restrictions.gt("id", offer.getId())
                            )
                    )
                ).addOrder(Order.asc("createdAt")).addOrder(Order.asc("id")).uniqueResult();
    }

    /**
     * Mirror of the next-offer lookup: strictly earlier by (createdAt, id), sorted descending so
     * the closest predecessor comes first, or null at the start of the rubric.
     */
    @Override
    public UsedGoodsOffer getPrevOfferInRubricByDate(UsedGoodsOffer offer, RSBranch branch) {
        return (UsedGoodsOffer) createOrderQuery(offer, branch).add(
                Restrictions.or(
                        Restrictions.lt("createdAt", offer.getCreatedAt()),
                        Restrictions.and(
                                Restrictions.eq("createdAt", offer.getCreatedAt()),
                                Restrictions.lt("id", offer.getId())
                        )
                )
        ).addOrder(Order.desc("createdAt")).addOrder(Order.desc("id")).uniqueResult();
    }

    /**
     * Case-insensitive substring search over active offers of the branch. An offer matches on its
     * title, its rubric's nameRubric, or its real rubric's name. The left join keeps offers
     * without a real rubric matchable by title. sortField is always applied descending, with no
     * null check here.
     */
    @Override
    public List<UsedGoodsOffer> findUsedGoodsOffer(String searchString, RSBranch branch, String sortField) {
        return (List<UsedGoodsOffer>) createCriteria(UsedGoodsOffer.class)
                .add(Restrictions.eq("branch", branch))
                .add(Restrictions.gt("endAt", new Date()))
                .createAlias("rubric.realRubric", "ru", Criteria.LEFT_JOIN)
                .add(Restrictions.or(
                        Restrictions.like("title", searchString, MatchMode.ANYWHERE).ignoreCase(),
                        Restrictions.or(
                                Restrictions.like("rubric.nameRubric", searchString, MatchMode.ANYWHERE).ignoreCase(),
                                Restrictions.like("ru.name", searchString, MatchMode.ANYWHERE).ignoreCase()
                        )
                ))
                .addOrder(Order.desc(sortField))
                .list();
    }

    /**
     * Page of matching estate offers, newest first. limit and offset are primitives, so both are
     * always applied. findEstateOffersCount builds the same criteria, so the total agrees with the
     * pages.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<EstateOffer> findEstateOffers(EstateSearchParams params, BankExchangeCurrency bankExchange, int limit, int offset) {
        Criteria criteria = createCriteriaForEstateSearchParams(params, bankExchange);
        criteria.setMaxResults(limit);
        criteria.setFirstResult(offset);
        criteria.addOrder(Order.desc("createdAt"));
        return criteria.list();
    }

    /**
     * Each non-null parameter adds one AND-ed restriction, and a null parameter means no filter on
     * that field. The town is compared by name against building.town. notFirstFloor keeps only
     * floor > 1, so floors 0 and below are excluded as well. onlyWithPhoto requires a non-null
     * images value.
     */
    private Criteria createCriteriaForEstateSearchParams(EstateSearchParams params, BankExchangeCurrency bankExchange) {
        Criteria criteria = createCriteria(EstateOffer.class);
        if (params.getOfferType() != null) {
            criteria.add(Restrictions.eq("offerType", params.getOfferType()));
        }
        if (params.getEstateType() != null) {
            criteria.add(Restrictions.eq("estateType", params.getEstateType()));
        }
        if (params.getRoomType() != null) {
            criteria.add(Restrictions.eq("roomType", params.getRoomType()));
        }
        // Start and end prices each produce their own per-currency group. A row must satisfy the
        // lower-bound group and, separately, the upper-bound group.
        if (params.getStartPrice() != null) {
            criteria.add(generatePriceCriterion(true, params.getCurrency(), params.getStartPrice(), bankExchange));
        }
        if (params.getEndPrice() != null) {
            criteria.add(generatePriceCriterion(false, params.getCurrency(), params.getEndPrice(), bankExchange));
        }
        if (params.getTotalSpace() != null) {
            criteria.add(Restrictions.ge("totalSpace", params.getTotalSpace()));
        }
        if (params.getBranch() != null) {
            criteria.add(Restrictions.eq("branch", params.getBranch()));
        }
        if (params.getTown() != null) {
            criteria.add(Restrictions.eq("building.town", params.getTown().getName()));
        }
        if (params.getDistrict() != null) {
            criteria.add(Restrictions.eq("building.district", params.getDistrict()));
        }
        if (params.isNotFirstFloor()) {
            criteria.add(Restrictions.gt("floor", 1));
        }
        if (params.isOnlyWithPhoto()) {
            criteria.add(Restrictions.isNotNull("images"));
        }
        return criteria;
    }

    // One price condition per currency, each with the price converted into that currency
    private Criterion generatePriceCriterion(boolean greate, Currency currency, BigInteger price, BankExchangeCurrency bankExchange) {
        // One slot per Currency value, so every currency gets a branch. For a 1000 price entered
        // in currency A, the branch for currency B compares rows priced in B against whatever
        // convertPrice returns for 1000 A in B.
        Criterion[] startPrice = new Criterion[Currency.values().length];
        for (int i = 0; i < Currency.values().length; i++) {
            Currency varCurrency = Currency.values()[i];
            BigInteger priceConverted = CurrencyUtils.convertPrice(bankExchange, currency, varCurrency, price);
            // Each branch pins currency to a single value, so for any row at most one branch can
            // hold. greate chooses >= for a lower bound and <= for an upper bound.
            startPrice[i] = Restrictions.and(
                    Restrictions.eq("currency", varCurrency),
                    greate ? Restrictions.ge("price", priceConverted) : Restrictions.le("price", priceConverted)
            );
        }
        return CriteriaUtils.allOr(startPrice);
    }

    /**
     * Shared filter for getUsedGoodsOffer and getUsedGoodsOfferCount: active in the branch, and
     * optionally in a real rubric and of an offer type. The rubric argument is matched by
     * comparing its id against rubric.realRubric.id, not against the offer's own rubric.
     */
    private Criteria constructFindCriteria(OfferRubric rubric, OfferType offerType, RSBranch branch) {
        Criteria criteria = createCriteria(UsedGoodsOffer.class)
                .add(Restrictions.gt("endAt", new Date()))
                .add(Restrictions.eq("branch", branch));
        if (rubric != null) {
            criteria.add(Restrictions.eq("rubric.realRubric.id", rubric.getId()));
        }
        if (offerType != null) {
            criteria.add(Restrictions.eq("offerType", offerType));
        }
        return criteria;
    }

    /**
     * Counts active used-goods offers of the branch, using a projection list that holds a single
     * row count.
     */
    @Override
    public int getActiveUsedOffersCount(RSBranch branch) {
        return ((Number) createCriteria(UsedGoodsOffer.class)
                .add(Restrictions.eq("branch", branch))
                .add(Restrictions.gt("endAt", new Date()))
                .setProjection(Projections.projectionList().add(Projections.rowCount()))
                .uniqueResult()
        ).intValue();
    }

    /**
     * Total for getUsedGoodsOffer with the same filters, without paging or sorting.
     */
    @Override
    public int getUsedGoodsOfferCount(OfferRubric rubric, OfferType offerType, RSBranch branch) {
        return ((Number) constructFindCriteria(rubric, offerType, branch)
                .setProjection(Projections.rowCount())
                .uniqueResult()
        ).intValue();
    }

    /**
     * Same criteria as findEstateOffers, with paging and order left out and replaced by a row
     * count.
     */
    @Override
    public int findEstateOffersCount(EstateSearchParams params, BankExchangeCurrency bankExchange) {
        Criteria criteria = createCriteriaForEstateSearchParams(params, bankExchange);
        criteria.setProjection(Projections.rowCount());
        return ((Number) criteria.uniqueResult()).intValue();
    }

    @Override
    public int getUsedGoodsOffersCountForUser(User user) {
        return getOffersCountForUser(UsedGoodsOffer.class, user);
    }

    @Override
    public int getEstateOfferCountForUser(User user) {
        return getOffersCountForUser(EstateOffer.class, user);
    }

    /**
     * Builds HQL from the class's simple name, which matches the default entity name, so only rows
     * of that subclass are counted. count(*) returns a Number, narrowed to int.
     */
    private <T extends Offer> int getOffersCountForUser(Class<T> offerClass, User user) {
        return ((Number) createReadQuery("select count(*) from " + offerClass.getSimpleName() + " where user = :user")
                .setParameter("user", user)
                .getSingleResult()).intValue();
    }

    @Override
    public List<UsedGoodsOffer> getUsedGoodsOffersForUser(User user, int offset, Integer count) {
        return getOfferForUser(UsedGoodsOffer.class, user, offset, count);
    }

    @Override
    public List<EstateOffer> getEstateOffersForUser(User user, int offset, Integer count) {
        return getOfferForUser(EstateOffer.class, user, offset, count);
    }

    /**
     * offset is always applied, while count reaches the query only through the base DAO's
     * setResultLimit, called before createReadQuery. A null count skips that call. Unlike the
     * public getOfferForUser, results are ordered by updatedat.
     */
    private <T extends Offer> List<T> getOfferForUser(Class<T> offerClass, User user, int offset, Integer count) {
        if (count != null) {
            setResultLimit(count);
        }
        return createReadQuery("from " + offerClass.getSimpleName() + " where user = :user order by updatedat desc")
                .setParameter("user", user)
                .setFirstResult(offset)
                .getResultList();
    }

    /**
     * Complaints about offers in the branch, newest first.
     */
    @Override
    public List<OfferComplaint> getComplaintsForBranch(RSBranch branch) {
        return createReadQuery("from " + OfferComplaint.class.getSimpleName() + " where offer.branch = :branch order by createdAt desc")
                .setParameter("branch", branch)
                .getResultList();
    }

}
