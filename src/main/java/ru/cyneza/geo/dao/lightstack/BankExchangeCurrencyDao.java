/*
 * Declares a lookup that returns one BankExchangeCurrency for a town; this is the rate holder
 * CurrencyUtils converts prices with.
 */
package ru.cyneza.geo.dao.lightstack;

import com.googlecode.daosupport.dao.Dao;

import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.plugin.currency.BankExchangeCurrency;

public interface BankExchangeCurrencyDao extends Dao<Long, BankExchangeCurrency> {

    BankExchangeCurrency findFirstForTown(Town town);
}
